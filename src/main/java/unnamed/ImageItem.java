package unnamed;

/**
 * An album (path: its first image, sourcePath: its folder) or a photo (both: the file) of the
 * image picker.
 */
public class ImageItem {

    private String name;
    private String path;
    private String sourcePath;
    private boolean selected;

    public ImageItem() {
    }

    public ImageItem(String name, String path, String sourcePath) {
        this(name, path, sourcePath, false);
    }

    public ImageItem(String name, String path, String sourcePath, boolean selected) {
        this.name = name;
        this.path = path;
        this.sourcePath = sourcePath;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public boolean isSelected() {
        return selected;
    }
}
