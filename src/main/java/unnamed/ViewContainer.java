package unnamed;

/**
 * The ad networks (containers) an ad can come from. NONE means no ad, DEFAULT the app's own.
 */
public enum ViewContainer {
    ADM, FAN, DFP, UNITY, MAD, DEFAULT, NONE;

    public static boolean isValid(ViewContainer container) {
        return container != null && container != NONE;
    }
}
