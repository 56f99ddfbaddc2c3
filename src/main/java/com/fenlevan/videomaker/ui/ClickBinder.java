package com.fenlevan.videomaker.ui;

import android.view.View;

/**
 * Binds one click listener to a view.
 */
public final class ClickBinder {

    private ClickBinder() {
    }

    public static void bind(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
