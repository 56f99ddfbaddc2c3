/*
 * Forwards clicks from the add, edit and delete photo buttons to a single listener, which tells
 * them apart by view id. setOnClickListener is overridden to store that listener instead of
 * attaching it to this frame. clearListener drops it, so later button clicks do nothing.
 */
package com.fenlevan.videomaker.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlevan.videomaker.R;

public class NavigationPhotoView extends FrameLayout implements View.OnClickListener {
    private OnClickListener clickListener;

    public NavigationPhotoView(Context context) {
        this(context, null);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public NavigationPhotoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.navigation_photo_view, this);
        findViewById(R.id.btn_add_photo).setOnClickListener(this);
        findViewById(R.id.btn_edit_photo).setOnClickListener(this);
        findViewById(R.id.btn_delete_photo).setOnClickListener(this);
    }

    public void clearListener() {
        clickListener = null;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, button clicks are ignored.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
