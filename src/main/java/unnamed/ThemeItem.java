package unnamed;

/**
 * A theme: its archive (path) unpacks into a folder of frame pictures d1.png..dN.png and a sound.
 * A lockType above 0 marks a premium theme; locked is cleared by a purchase or a local copy.
 */
public class ThemeItem {

    private final int lockType;
    private boolean locked;
    private final String name;
    private final String thumbnail;
    private final String path;
    private final boolean highlighted;
    private boolean downloaded;

    public ThemeItem(int lockType, boolean locked, String name, String thumbnail, String path, boolean highlighted) {
        this.lockType = lockType;
        this.locked = locked;
        this.name = name;
        this.thumbnail = thumbnail;
        this.path = path;
        this.highlighted = highlighted;
    }

    public int getLockType() {
        return lockType;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPath() {
        return path;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
