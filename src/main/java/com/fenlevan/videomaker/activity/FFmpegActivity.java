/*
 * Base activity that loads the FFmpeg runner in onCreate and gives subclasses runFfmpeg,
 * quitFfmpeg and static builders of FFmpeg argument arrays. The load result goes into ffmpegLoaded
 * through the listener callbacks; runFfmpeg checks only that a runner exists and otherwise reports
 * an error to its callback. Every builder joins tokens with "|" and splits on it, so input and
 * output paths must not contain that character.
 */
package com.fenlevan.videomaker.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsupport.ffmpeg.exceptions.FFmpegNotSupportedException;

import java.util.Map;

import unnamed.PrefsHelper;
import unnamed.TimeFormatter;
import unnamed.FFmpegRunner;
import unnamed.QuitListener;
import unnamed.ProcessListenerAdapter;
import unnamed.FFmpegLoadListener;

public class FFmpegActivity extends RewardedActivity implements FFmpegLoadListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadFfmpeg();
    }

    /**
     * Comma-separated regular expressions; each comma becomes "|" alternation, and String.matches
     * needs the whole lowercased manufacturer or model to match. "abc,xyz" matches "abc" but not
     * "abc1"; an empty list or an invalid pattern gives false.
     */
    public static String ffmpegBlacklist = "";
    
    private FFmpegRunner ffmpegRunner;
    /**
     * Read from the FFMPEG_ASYNC preference in loadFfmpeg.
     */
    private String asyncMode = "";

    protected static boolean isBlacklistedDevice() {
        return matchesBlacklist(Build.MANUFACTURER) || matchesBlacklist(Build.MODEL);
    }

    protected static boolean matchesBlacklist(String value) {
        if (TextUtils.isEmpty(value) ||
                TextUtils.isEmpty(ffmpegBlacklist)) {
            return false;
        }
        try {
            final String deviceName = value.toLowerCase();
            return deviceName.matches(ffmpegBlacklist.replace(",", "|"));
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Set to true or false by the load callbacks below.
     */
    private boolean ffmpegLoaded;

    @Override
    public void onLoadFailed() {
        ffmpegLoaded = false;
    }

    @Override
    public void onLoadFinished() {

    }

    @Override
    public void onLoadSucceeded() {
        ffmpegLoaded = true;
    }

    /**
     * When the device lacks FFmpeg support, onLoadFailed runs instead of failing onCreate. The current
     * asyncMode is the default for FFMPEG_ASYNC.
     */
    protected void loadFfmpeg() {
        try {
            asyncMode = PrefsHelper.getString(this,
                    "FFMPEG_ASYNC", asyncMode);
            ffmpegRunner = FFmpegRunner.getInstance(getApplicationContext());
            // The load listener is this activity, so the result arrives in onLoadSucceeded or
            // onLoadFailed.
            ffmpegRunner.load(null, this);
        } catch (FFmpegNotSupportedException e) {
            onLoadFailed();
        }
    }

    public void quitFfmpeg() {
        quitFfmpeg(new QuitListener() {
            @Override
            public void onQuitSignal(boolean success) {

            }
        });
    }

    /**
     * With no runner, a non-null listener is told false at once.
     */
    public void quitFfmpeg(QuitListener listener) {
        if (ffmpegRunner != null) {
            ffmpegRunner.quit(listener);
        } else if (listener != null) {
            listener.onQuitSignal(false);
        }
    }

    public void runFfmpeg(String[] cmd, ProcessListenerAdapter callback) {
        runFfmpeg(null, cmd, callback);
    }

    /**
     * A null callback is replaced by an empty adapter. A missing runner or a Throwable while
     * starting is reported as onError followed by onEnd.
     */
    public void runFfmpeg(Map<String, String> environmentVars,
                          String[] cmd, ProcessListenerAdapter callback) {
        try {
            if (ffmpegRunner != null) {
                logArgs(cmd);
                ffmpegRunner.execute(environmentVars, cmd,
                        callback != null ? callback : new ProcessListenerAdapter());
            } else if (callback != null) {
                callback.onError("ffmpeg not init");
                callback.onEnd();
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e.getMessage());
                callback.onEnd();
            }
        }
    }

    private static void logCommand(StringBuilder sb) {
        // No-op
    }

    private static void logArgs(String[] args) {
        // No-op
    }

    /**
     * Takes video from input and audio from externalAudio. On a blacklisted device the video is
     * copied and the audio is resampled through the aresample filter; elsewhere both streams are
     * copied. shortest ends the output at the shorter stream.
     */
    public static String[] buildMuxCommand(String input, String externalAudio,
                                           boolean shortest, String output) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-i|");
        sb.append(input);
        sb.append("|-i|");
        sb.append(externalAudio); // Audio input

        if (isBlacklistedDevice()) {
            // Re-encode to support other audio formats.
            sb.append("|-map|0:v|-map|1:a|-c:v|copy" +
                    "|-af|aresample=async=1:min_hard_comp=0.100000:first_pts=0");
            sb.append("|");
        } else {
            sb.append("|-map|0:v|-map|1:a|-c|copy|");
        }
        sb.append(shortest ? "-shortest|" : "");
        sb.append(output);
        sb.append("|-y");
        logCommand(sb);
        return sb.toString().split("\\|");
    }

    /**
     * Bounds are milliseconds formatted by TimeFormatter; streams are copied without re-encoding.
     */
    public static String[] buildCutCommand(String input, int startMs, int endMs, String output) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-i|");
        sb.append(input);
        sb.append("|-ss|");
        sb.append(TimeFormatter.format(startMs));
        sb.append("|-to|");
        sb.append(TimeFormatter.format(endMs));
        sb.append("|-c|copy");

        sb.append("|-y|");
        sb.append(output);
        logCommand(sb);
        return sb.toString().split("\\|");
    }

    /**
     * The range is cut like in buildCutCommand, but the audio is re-encoded as stereo 128k at
     * 44100 Hz instead of copied.
     */
    public static String[] buildTranscodeCommand(String input, int startMs, int endMs, String output) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-i|");
        sb.append(input);
        sb.append("|-ss|");
        sb.append(TimeFormatter.format(startMs));
        sb.append("|-to|");
        sb.append(TimeFormatter.format(endMs));

        sb.append("|-ac|2|-ab|128k|-ar|44100|-preset|ultrafast");

        sb.append("|-y|");
        sb.append(output);
        logCommand(sb);
        return sb.toString().split("\\|");
    }

    /**
     * Reads a concat demuxer list file; -safe 0 lets it list any path, and -t cuts the copied
     * output after duration seconds.
     */
    public static String[] buildConcatCommand(String input, int duration, String output) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-f|concat|-safe|0|-i|");
        sb.append(input);

        sb.append("|-c|copy|-t|");
        sb.append(duration);
        sb.append("|");

        sb.append(output);
        sb.append("|-y");
        logCommand(sb);
        return sb.toString().split("\\|");
    }
}
