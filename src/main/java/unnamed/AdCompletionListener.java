package unnamed;

/**
 * Told when the ad shown before going on is closed (or when none was shown).
 */
public interface AdCompletionListener {
    void onAdClosed(ViewContainer container);
}
