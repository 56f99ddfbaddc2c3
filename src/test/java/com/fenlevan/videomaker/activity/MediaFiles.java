package com.fenlevan.videomaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** Media files made with ffmpeg for the tests, and what ffprobe reads from them. */
final class MediaFiles {

    private MediaFiles() {
    }

    /**
     * A clip in the device's DCIM folder: test pattern of the given size, a keyframe every
     * second, with a tone, silent sound ("silence") or no sound (null).
     */
    static File video(String name, String size, int seconds, String sound) {
        return video(name, size, 25, seconds, sound);
    }

    /** The same at a frame rate. */
    static File video(String name, String size, int rate, int seconds, String sound) {
        final File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        final String video = "testsrc=size=" + size + ":rate=" + rate + ":duration=" + seconds;
        if (sound == null) {
            ffmpeg("-f", "lavfi", "-i", video, "-c:v", "libx264", "-g", String.valueOf(rate), "-pix_fmt", "yuv420p", file.getPath());
        } else {
            final String audio = sound.equals("silence") ? "anullsrc=r=44100:cl=stereo"
                    : "sine=frequency=440:duration=" + seconds;
            ffmpeg("-f", "lavfi", "-i", video, "-f", "lavfi", "-i", audio, "-c:v", "libx264", "-g", String.valueOf(rate),
                    "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.getPath());
        }
        return file;
    }

    /** A 1000 Hz tone in the device's Music folder. */
    static File tone(String name, int seconds) {
        final File file = new File(Environment.getExternalStorageDirectory(), "Music/" + name);
        file.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=1000:duration=" + seconds, "-c:a", "aac", file.getPath());
        return file;
    }

    /** Length in seconds of the file, or of its first stream of a type ("v", "a"). */
    static double duration(File file, String stream) {
        final String out = stream == null
                ? run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath())
                : run("ffprobe", "-v", "error", "-select_streams", stream + ":0", "-show_entries", "stream=duration",
                "-of", "csv=p=0", file.getPath());
        return out.isEmpty() ? -1 : Double.parseDouble(out.trim().split("\n")[0]);
    }

    /** The stream types in name order, e.g. "audio,video". */
    static String streams(File file) {
        final String[] types = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                file.getPath()).trim().split("\n");
        java.util.Arrays.sort(types);
        return String.join(",", types);
    }

    /** "width x height" of the first video stream. */
    static String size(File file) {
        return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height",
                "-of", "csv=s=x:p=0", file.getPath()).trim();
    }

    /** Peak level of the sound in dB (0 is full scale); -91 for silence. */
    static double maxVolume(File file) {
        final String log = run("ffmpeg", "-i", file.getPath(), "-vn", "-af", "volumedetect", "-f", "null", "-");
        final int at = log.indexOf("max_volume: ");
        return at < 0 ? -1000 : Double.parseDouble(log.substring(at + 12, log.indexOf(" dB", at)));
    }

    static void assertSeconds(double expected, double actual) {
        assertEquals(expected, actual, 0.3);
    }

    /** Runs the main looper until the condition holds (ffmpeg jobs report on it). */
    static void waitFor(BooleanSupplier condition) {
        final long until = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void ffmpeg(String... args) {
        final String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-v";
        command[2] = "error";
        command[3] = "-y";
        System.arraycopy(args, 0, command, 4, args.length);
        run(command);
    }

    private static String run(String... command) {
        command[0] = "/usr/bin/" + command[0];
        try {
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            final String out;
            try (InputStream in = process.getInputStream()) {
                out = new String(in.readAllBytes());
            }
            process.waitFor();
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
