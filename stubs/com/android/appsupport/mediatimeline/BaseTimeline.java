/*
 * Stand-in for the maker's timeline widgets (com.android.appsupport.mediatimeline), which no
 * registry serves: a plain view that holds a range [start, end] and a position within a total
 * length, all in milliseconds, and draws them as bars.
 */
package com.android.appsupport.mediatimeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BaseTimeline extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int unselectedColor = Color.DKGRAY;
    protected int selectedColor = Color.YELLOW;
    protected long totalMs;
    protected long minRangeMs;
    protected long startMs;
    protected long endMs;
    protected long positionMs;

    public BaseTimeline(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public long getPositionMs() {
        return positionMs;
    }

    public void setPositionMs(long positionMs) {
        this.positionMs = Math.max(0, Math.min(positionMs, totalMs));
        invalidate();
    }

    /** Pixel x of a time on the bar. */
    protected float toX(long ms) {
        return totalMs <= 0 ? 0 : getWidth() * (float) ms / totalMs;
    }

    /** Time at pixel x on the bar. */
    protected long toMs(float x) {
        return getWidth() <= 0 ? 0 : Math.max(0, Math.min(totalMs, (long) (x * totalMs / getWidth())));
    }

    /** Moves one bound, keeping at least minRangeMs between start and end. */
    protected void moveBound(boolean start, long ms) {
        if (start) {
            startMs = Math.max(0, Math.min(ms, endMs - minRangeMs));
        } else {
            endMs = Math.min(totalMs, Math.max(ms, startMs + minRangeMs));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(unselectedColor);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(selectedColor);
        canvas.drawRect(toX(startMs), 0, toX(endMs), getHeight(), paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(toX(positionMs) - 2, 0, toX(positionMs) + 2, getHeight(), paint);
    }
}
