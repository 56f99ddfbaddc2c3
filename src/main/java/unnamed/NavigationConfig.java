package unnamed;

/**
 * The frame panel's part of the home config: how many frames there are, and the formats (with
 * one %s for the frame number) of each frame's picture and thumbnail URL.
 */
public class NavigationConfig {

    private final int count;
    private final String titleFormat;
    private final String thumbnailFormat;

    public NavigationConfig(int count, String titleFormat, String thumbnailFormat) {
        this.count = count;
        this.titleFormat = titleFormat;
        this.thumbnailFormat = thumbnailFormat;
    }

    public int getCount() {
        return count;
    }

    public String getTitleFormat() {
        return titleFormat;
    }

    public String getThumbnailFormat() {
        return thumbnailFormat;
    }
}
