/*
 * Shows the exit layout, calls ExitHelper.onExit, and closes itself 2000 ms later, ignoring Back
 * in the meantime.
 */
package com.fenlevan.videomaker.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.fenlevan.videomaker.R;

import unnamed.ExitHelper;

public class ExitActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // Back is ignored while the exit screen is shown.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit);
        ExitHelper.onExit(this);

        // Where the API allows, finishAndRemoveTask also takes the task off the recents list; a
        // plain finish is used on older systems or if that call throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        finishAndRemoveTask();
                    } else {
                        finish();
                    }
                } catch (Throwable ignore) {
                    finish();
                }
            }
        }, 2000);
    }
}
