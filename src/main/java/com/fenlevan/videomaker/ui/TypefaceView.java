/*
 * Builds one TextView row per entry of a fixed typeface table, each 20sp with 12dp padding at top
 * and bottom and 24dp at the sides. setSampleText puts the same text in every row, and a tap
 * reports the row's typeface to the listener set by setOnItemClick.
 */
package com.fenlevan.videomaker.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list of the device's font families, each row showing the sample text in its font. A tap hands
 * the row's typeface to the listener.
 */
public class TypefaceView extends LinearLayout {

    /**
     * Created once for the class, and the rows follow this order.
     */
    private static final Typeface[] TYPEFACES = {
            Typeface.DEFAULT, Typeface.SANS_SERIF, Typeface.SERIF, Typeface.MONOSPACE,
            Typeface.create("cursive", Typeface.NORMAL), Typeface.create("sans-serif-condensed", Typeface.NORMAL)
    };

    private OnItemClickListener listener;

    public TypefaceView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 12dp to pixels: at density 2.0 this is 24, so rows get 24px at top and bottom
        // and 48px at the sides.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (final Typeface typeface : TYPEFACES) {
            TextView row = new TextView(context);
            row.setTypeface(typeface);
            row.setTextSize(20);
            row.setPadding(padding * 2, padding, padding * 2, padding);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set after construction; until
                    // then taps do nothing.
                    if (listener != null) {
                        listener.onItemClick(typeface);
                    }
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSampleText(Context context, String text) {
        // Every child is a TextView, because the constructor adds nothing else.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setText(text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Typeface typeface);
    }
}
