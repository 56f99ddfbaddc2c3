package unnamed;

/**
 * The frame panel's part of the home config: how many frames there are, and the formats (with
 * one %s for the frame number) of each frame's picture and thumbnail URL.
 */
public class NavigationConfig {

    private final int count;
    private final String pictureFormat;
    private final String thumbnailFormat;

    public NavigationConfig(int count, String pictureFormat, String thumbnailFormat) {
        this.count = count;
        this.pictureFormat = pictureFormat;
        this.thumbnailFormat = thumbnailFormat;
    }

    public int getCount() {
        return count;
    }

    public String getPictureFormat() {
        return pictureFormat;
    }

    public String getThumbnailFormat() {
        return thumbnailFormat;
    }
}
