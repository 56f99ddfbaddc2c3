/*
 * Stand-in for the maker's button seek bar (see BaseTimeline): a bar with a start and an end
 * handle (TimelineButton 0 and 1); dragging a handle moves it, keeping the minimum length, and
 * reports it.
 */
package com.android.appsupport.mediatimeline;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

public class TimelineButtonSeekBar extends BaseTimeline {

    public interface OnButtonChangedListener {
        void onButtonChanged(TimelineButtonSeekBar seekBar, TimelineButton timeline, int pos);
    }

    private final TimelineButton[] buttons = {new TimelineButton(), new TimelineButton()};
    private OnButtonChangedListener listener;
    private int dragged = -1;

    public TimelineButtonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorR(int unselectedRes, int selectedRes) {
        unselectedColor = ContextCompat.getColor(getContext(), unselectedRes);
        selectedColor = ContextCompat.getColor(getContext(), selectedRes);
        invalidate();
    }

    public void setMinDurationMs(long ms) {
        minRangeMs = ms;
    }

    public void setMaxDurationMs(long ms) {
        totalMs = ms;
        invalidate();
    }

    public void setTimeMs(long startMs, long endMs) {
        setStartPositionMs(startMs);
        setEndPositionMs(endMs);
    }

    public void setStartPositionMs(long ms) {
        buttons[0].positionMs = startMs = ms;
        invalidate();
    }

    public void setEndPositionMs(long ms) {
        buttons[1].positionMs = endMs = ms;
        invalidate();
    }

    public void setOnTimelineChanged(OnButtonChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final long ms = toMs(event.getX());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = Math.abs(ms - startMs) <= Math.abs(ms - endMs) ? 0 : 1;
        }
        if (dragged < 0) {
            return false;
        }
        moveBound(dragged == 0, ms);
        buttons[0].positionMs = startMs;
        buttons[1].positionMs = endMs;
        positionMs = buttons[dragged].positionMs;
        if (listener != null) {
            listener.onButtonChanged(this, buttons[dragged], dragged);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(selectedColor);
        final float r = getHeight() / 2f;
        canvas.drawCircle(toX(startMs), r, r, paint);
        canvas.drawCircle(toX(endMs), r, r, paint);
    }
}
