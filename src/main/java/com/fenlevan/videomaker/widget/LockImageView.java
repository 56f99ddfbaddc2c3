/*
 * An image view that shows the lock icon while locked and is GONE otherwise.
 */
package com.fenlevan.videomaker.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.fenlevan.videomaker.R;

/**
 * The lock badge of a list item: shown while the item is locked, gone otherwise.
 */
public class LockImageView extends AppCompatImageView {

    public LockImageView(Context context) {
        super(context);
    }

    public LockImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLocked(boolean locked) {
        // The lock icon is set only when no drawable exists, so an image given in XML or set
        // earlier is kept.
        if (locked && getDrawable() == null) {
            setImageResource(R.drawable.ic_lock);
        }
        // Uses GONE rather than INVISIBLE, so an unlocked badge takes no space in the layout.
        setVisibility(locked ? VISIBLE : GONE);
    }
}
