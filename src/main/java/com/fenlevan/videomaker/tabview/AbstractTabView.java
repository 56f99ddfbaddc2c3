package com.fenlevan.videomaker.tabview;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * A page that loads its items off the main thread (loadData) and shows them once they are back on
 * the main thread (onDataLoaded). A null result is never delivered.
 */
public abstract class AbstractTabView<T> extends FrameLayout {

    protected final Activity hostActivity;

    public AbstractTabView(Activity activity) {
        super(activity);
        this.hostActivity = activity;
    }

    protected abstract ArrayList<T> loadData();

    protected void onDataLoaded(ArrayList<T> items) {
    }

    public void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<T> data = null;
                try {
                    data = loadData();
                } catch (Throwable ignored) {
                }
                final ArrayList<T> items = data;
                if (items != null) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onDataLoaded(items);
                        }
                    });
                }
            }
        }).start();
    }

    protected void setContentView(View view) {
        removeAllViews();
        addView(view);
    }
}
