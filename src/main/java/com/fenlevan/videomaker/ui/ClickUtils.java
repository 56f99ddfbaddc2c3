/*
 * Sets a click listener on a view, and does nothing when the view is null.
 */
package com.fenlevan.videomaker.ui;

import android.view.View;

public class ClickUtils {

    public static void setOnClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }
}
