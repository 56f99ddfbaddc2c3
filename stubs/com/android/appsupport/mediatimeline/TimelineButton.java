/*
 * Stand-in for the maker's timeline button (see BaseTimeline): one handle of a
 * TimelineButtonSeekBar, at a time in milliseconds.
 */
package com.android.appsupport.mediatimeline;

public class TimelineButton {
    long positionMs;

    public long getPositionMs() {
        return positionMs;
    }
}
