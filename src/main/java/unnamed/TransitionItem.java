package unnamed;

/**
 * A downloadable transition, shaped as a theme: its archive (url) unpacks into a folder of overlay
 * frames 1.png..N.png. A lockType above 0 marks a premium one; locked is cleared by a purchase, a
 * reward or a local copy.
 */
public class TransitionItem extends ThemeItem {

    public TransitionItem(int lockType, boolean locked, String title, String thumbnail, String url, boolean highlighted) {
        super(lockType, locked, title, thumbnail, url, highlighted);
    }

    public String getTitle() {
        return getName();
    }

    public String getUrl() {
        return getPath();
    }
}
