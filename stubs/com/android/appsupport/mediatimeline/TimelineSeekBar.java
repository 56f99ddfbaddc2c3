/*
 * Stand-in for the maker's timeline seek bar (see BaseTimeline): dragging near the start or end of
 * the range moves that bound, dragging inside moves the whole range, elsewhere moves the position.
 * Each step is reported with the kind of change and the touch action (MotionEvent's).
 */
package com.android.appsupport.mediatimeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TimelineSeekBar extends BaseTimeline {
    public static final int TYPE_START = 1;
    public static final int TYPE_POSITION = 2;
    public static final int TYPE_MOVE = 3;
    public static final int TYPE_END = 4;

    public interface OnTimelineChangedListener {
        void onTimelineChanged(BaseTimeline timeline, int type, int action);
    }

    private OnTimelineChangedListener listener;
    private int dragType;
    private long dragOffsetMs;

    public TimelineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTimelineChanged(OnTimelineChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final long ms = toMs(event.getX());
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            final float slop = getHeight() / 2f;
            if (Math.abs(event.getX() - toX(startMs)) <= slop) {
                dragType = TYPE_START;
            } else if (Math.abs(event.getX() - toX(endMs)) <= slop) {
                dragType = TYPE_END;
            } else if (ms > startMs && ms < endMs) {
                dragType = TYPE_MOVE;
                dragOffsetMs = ms - startMs;
            } else {
                dragType = TYPE_POSITION;
            }
        }
        switch (dragType) {
            case TYPE_START:
                moveBound(true, ms);
                positionMs = startMs;
                break;
            case TYPE_END:
                moveBound(false, ms);
                positionMs = endMs;
                break;
            case TYPE_MOVE:
                final long length = endMs - startMs;
                startMs = Math.max(0, Math.min(ms - dragOffsetMs, totalMs - length));
                endMs = startMs + length;
                positionMs = startMs;
                break;
            default:
                positionMs = Math.max(startMs, Math.min(ms, endMs));
        }
        invalidate();
        if (listener != null) {
            listener.onTimelineChanged(this, dragType, action);
        }
        return true;
    }
}
