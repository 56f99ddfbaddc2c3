/*
 * Stand-in for the maker's video timeline seek bar (see BaseTimeline and TimelineSeekBar): the
 * range chosen over a video of a given length.
 */
package com.android.appsupport.mediatimeline;

import android.content.Context;
import android.util.AttributeSet;

public class TimelineVideoSeekBar extends TimelineSeekBar {
    private boolean selected;

    public TimelineVideoSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMinRangeDurationMs(long ms) {
        minRangeMs = ms;
    }

    public void setTotalDurationMs(long ms) {
        totalMs = ms;
        invalidate();
    }

    /** Sets the range; selected says whether it counts as a chosen range (hasSelection). */
    public void setTimeMs(long startMs, long endMs, boolean selected) {
        this.startMs = startMs;
        this.endMs = endMs;
        this.selected = selected;
        invalidate();
    }

    public void setStartMs(long ms) {
        moveBound(true, ms);
    }

    public void setEndMs(long ms) {
        moveBound(false, ms);
    }

    /** The stand-in holds one range, so any segment count keeps that one range. */
    public void setMaxSegmentSize(int size) {
    }

    public boolean hasSelection() {
        return selected && endMs > startMs;
    }

    public long getRangeDurationMs() {
        return endMs - startMs;
    }
}
