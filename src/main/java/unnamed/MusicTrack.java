package unnamed;

/**
 * A track added to the video: its file and its length in milliseconds (0 when unknown).
 */
public class MusicTrack {
    private final String path;
    private final int duration;

    public MusicTrack(String path, int durationMs) {
        this.path = path;
        this.duration = durationMs;
    }

    public String getPath() {
        return path;
    }

    public int getDuration() {
        return duration;
    }
}
