/*
 * Holds one video's path, its probed metadata and the start/end range the user picks. setPath has
 * to come first, because load reads path on a new thread that fills the fields from
 * MediaMetadataRetriever, resets the range to the whole video and then runs the callback. The
 * callback runs on that worker thread whether probing worked or not, so callers check hasError
 * there before reading the values. If probing fails partway, error is set and any fields written
 * before the failure keep their values.
 */
package unnamed;

import android.media.MediaMetadataRetriever;

/**
 * A video file and the range chosen in it. load probes its length, size, frame rate and whether it
 * has sound off the main thread, then calls back on that thread.
 */
public class VideoInfo {

    /** Called once probing ends, on the probing thread. */
    public interface Callback extends Runnable {
    }

    private String path;
    private long durationMs;
    private int width;
    private int height;
    private int frameRate;
    private boolean hasAudio;
    private boolean error;
    private long startMs;
    private long endMs;

    public void load(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(path);
                    // Long.parseLong throws on a missing or non-numeric duration, so a file with
                    // no duration ends up as an error rather than as length 0.
                    durationMs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    width = intValue(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    height = intValue(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    final int frames = intValue(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
                    // Average rate from the frame count and the length, for example 180 frames
                    // over 6000 ms gives round(30.0) = 30; the guard avoids dividing by zero.
                    frameRate = durationMs > 0 ? Math.round(frames * 1000f / durationMs) : 0;
                    hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
                    // The range is reset to the whole video on each successful load, so any range
                    // set before load is overwritten.
                    startMs = 0;
                    endMs = durationMs;
                } catch (Throwable e) {
                    // Catching Throwable means the callback below still runs even when the
                    // retriever fails in an unexpected way.
                    error = true;
                } finally {
                    try {
                        // Release has its own try so that a failure here cannot skip the callback.
                        retriever.release();
                    } catch (Throwable ignore) {
                    }
                }
                callback.run();
            }
        }).start();
    }

    private static int intValue(MediaMetadataRetriever retriever, int key) {
        // Passes 0 as the fallback to NumberParser, which is what the frame rate check above
        // relies on when the count is absent.
        return NumberParser.parseInt(retriever.extractMetadata(key), 0);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean hasError() {
        return error;
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public long getStartMs() {
        return startMs;
    }

    public void setStartMs(long startMs) {
        this.startMs = startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public void setEndMs(long endMs) {
        this.endMs = endMs;
    }

    /** Saving copies the streams (no re-encoding). */
    public boolean isCopyMode() {
        return true;
    }

    /** The shortest range that can be chosen: one second, or the whole video if shorter. */
    public long getMinDurationMs() {
        // For example, a 600 ms clip gives min(1000, 600) = 600, so the whole clip is the shortest
        // range.
        return Math.min(1000, durationMs);
    }
}
