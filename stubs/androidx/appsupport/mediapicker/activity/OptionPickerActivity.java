/*
 * Stand-in for the maker's picker option screen (androidx.appsupport.mediapicker): a screen with
 * the picker's ad frame (the stand-in loads no ad) and one button that opens the media picker;
 * when E() is true it opens the picker at once (the builder's, else MediaPickerActivity). The picker answers the screen that opened this
 * one (FLAG_ACTIVITY_FORWARD_RESULT).
 */
package androidx.appsupport.mediapicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appsupport.madnetwork.widget.FrameAdLayout;
import androidx.appsupport.mediapicker.activity.picker.MediaPickerBuilder;

public class OptionPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final FrameAdLayout adLayout = new FrameAdLayout(this);
        root.addView(adLayout);
        final Button open = new Button(this);
        open.setText(android.R.string.ok);
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPicker();
            }
        });
        root.addView(open);
        setContentView(root);
        a(adLayout);
        if (E()) {
            openPicker();
        }
    }

    /** Shows the picker's ad in adLayout: the stand-in has no ad, the frame stays empty. */
    protected void a(FrameAdLayout adLayout) {
    }

    /** Whether to skip this screen and open the picker at once. */
    protected boolean E() {
        return false;
    }

    private void openPicker() {
        final String picker = getIntent().getStringExtra(MediaPickerBuilder.EXTRA_PICKER);
        final Intent intent = new Intent(getIntent())
                .setClassName(this, picker != null ? picker : MediaPickerActivity.class.getName())
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }
}
