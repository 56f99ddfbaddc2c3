package unnamed;

import java.util.Locale;

/**
 * Milliseconds as ffmpeg's HH:MM:SS.mmm, with Latin digits whatever the device locale.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    public static String format(int timeMs) {
        int ms = Math.max(timeMs, 0);
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
