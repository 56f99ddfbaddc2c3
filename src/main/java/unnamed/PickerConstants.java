package unnamed;

/**
 * Picker limits (the home config may change maxCount and maxSide) and folder names.
 */
public final class PickerConstants {
    public static final int DEFAULT_MAX_IMAGE = 30;
    /** Most photos one slideshow takes. */
    public static int maxCount = 10;
    /** Longest side, in pixels, a picked photo is scaled to. */
    public static int maxSide = 720;
    public static final String OUTPUT_DIR = "VideoMaker";
    public static final String AUDIO_DIR = "VideoMaker/Music";
    public static final String DIR_TRANSITION = "transitions";
    public static final String DIR_THEME = "themes";

    private PickerConstants() {
    }
}
