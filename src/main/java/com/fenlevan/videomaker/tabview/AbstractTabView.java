package com.fenlevan.videomaker.tabview;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import unnamed.ActivityStateChecker;

/**
 * A tab that loads its items on a worker thread (getData) and hands them to onDataLoaded on the
 * main thread; a failed or null load delivers an empty list.
 */
public abstract class AbstractTabView<T> extends FrameLayout {
    protected final Activity hostActivity;

    public AbstractTabView(Activity activity) {
        super(activity);
        hostActivity = activity;
    }

    protected abstract ArrayList<T> loadData();

    protected void onDataLoaded(ArrayList<T> items) {
    }

    protected void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<T> items = null;
                try {
                    items = loadData();
                } catch (Throwable ignored) {
                }
                final ArrayList<T> result = items != null ? items : new ArrayList<T>();
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!ActivityStateChecker.isFinishingOrDestroyed(hostActivity)) {
                            onDataLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }
}
