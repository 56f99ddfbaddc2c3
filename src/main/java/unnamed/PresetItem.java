package unnamed;

/**
 * A built-in transition preset: the effect class (null means random), its thumbnail and title.
 */
public class PresetItem {
    public final Class<? extends ItemEffect> effect;
    public final String thumbPath;
    public final int titleRes;

    public PresetItem(Class<? extends ItemEffect> effect, String thumbPath, int titleRes) {
        this.effect = effect;
        this.thumbPath = thumbPath;
        this.titleRes = titleRes;
    }
}
