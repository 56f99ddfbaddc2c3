package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns ffmpeg log lines into a percentage. onSuccess and onProgress are final, so subclasses
 * override onProgressChanged and onCompleted.
 */
public class FfmpegProgressListener extends ProcessListenerAdapter {
    private float durationMs;
    private long positionMs;
    private float progressPercent;

    public FfmpegProgressListener(){
        this(0);
    }

    public FfmpegProgressListener(float durationMs){
        this.durationMs = durationMs;
    }

    @Override
    public final void onSuccess(String message) {
        super.onSuccess(message);
        progressPercent = 100f;
        onProgressChanged(progressPercent, positionMs);
        // When no duration is known, the last parsed position is reported instead.
        onCompleted(durationMs > 0 ? (long)durationMs : positionMs);
    }

    @Override
    public final void onProgress(String message) {
        super.onProgress(message);
        parseOutput(message);
        onProgressChanged(progressPercent, positionMs);
    }


    private void parseOutput(String resultContent) {
        // Duration comes from the "Duration:" header only when none was given; "Duration:
        // 00:01:30.50" gives 90500 ms.
        if (durationMs <= 0) {
            Pattern duration = Pattern
                    .compile("Duration:(\\s*)(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d{2})");
            Matcher durationMatcher = duration.matcher(resultContent);
            if (durationMatcher.find()) {
                int hour = NumberParser.parseInt(durationMatcher.group(2), 0) * 3600;
                int minute = NumberParser.parseInt(durationMatcher.group(3), 0) * 60;
                int second = NumberParser.parseInt(durationMatcher.group(4), 0);
                float mill = NumberParser.parseFloat(durationMatcher.group(5), 0);
                durationMs = (hour + minute + second) * 1000f + (int) (mill * 1000);
            }
        }
        // "time=00:00:45.25" is 45250 ms, which is 50% of that duration. The value is capped at
        // 100, and parsing stops once it gets there.
        if (progressPercent < 100f) {
            Pattern time = Pattern
                    .compile("time=(\\d{2}):(\\d{2}):(\\d{2})(\\.\\d{2})");
            Matcher timeMatcher = time.matcher(resultContent);
            if (timeMatcher.find()) {
                int hour = NumberParser.parseInt(timeMatcher.group(1), 0) * 3600;
                int minute = NumberParser.parseInt(timeMatcher.group(2), 0) * 60;
                int second = NumberParser.parseInt(timeMatcher.group(3), 0);
                float mill = NumberParser.parseFloat(timeMatcher.group(4), 0);
                float curMs = (hour + minute + second) * 1000f + (int) (mill * 1000);
                // A zero time keeps the previous position.
                positionMs = curMs > 0 ? (long)curMs : positionMs;
                if (durationMs > 0 && curMs > 0) {
                    progressPercent = curMs / durationMs * 100f;
                    progressPercent = progressPercent > 100f ? 100f : progressPercent;
                }
            }
        }
    }

    public void setDuration(long durationMs){
        // Resets the percentage so that time parsing resumes.
        progressPercent = 0;
        this.durationMs = durationMs;
    }

    /**
     * Called when the media's progress changed.
     *
     * @param progressPercent a float from 0 to 100.0 indicating the percentage.
     * @param currentPositionMs current position in milliseconds
     */
    public void onProgressChanged(float progressPercent, long currentPositionMs){

    }

    /**
     * Called when the command has succeeded, after the last onProgressChanged.
     *
     * @param durationMs the duration in milliseconds, or the last position when none is known
     */
    public void onCompleted(long durationMs){
    }
}
