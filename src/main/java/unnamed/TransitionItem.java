package unnamed;

/**
 * A downloadable transition: its archive (url) unpacks into a folder of overlay frames
 * 1.png..N.png. A lockType above 0 marks a premium one; locked is cleared by a purchase, a reward
 * or a local copy.
 */
public class TransitionItem {

    private final int lockType;
    private boolean locked;
    private final String title;
    private final String thumbnail;
    private final String url;
    private final boolean highlighted;
    private boolean downloaded;

    public TransitionItem(int lockType, boolean locked, String title, String thumbnail, String url, boolean highlighted) {
        this.lockType = lockType;
        this.locked = locked;
        this.title = title;
        this.thumbnail = thumbnail;
        this.url = url;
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

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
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
