package unnamed;

/**
 * Events of one ad flow. Every event is a no-op here; callers override the ones they wait for.
 */
public abstract class AdCallback {

    public void onAdFinished(ViewContainer container) {
    }

    public void onAdShown(ViewContainer container) {
    }

    public void onAdClosed(ViewContainer container) {
    }

    public void onAdRewarded(ViewContainer container, String type) {
    }

    public void onAdResult(ViewContainer container) {
    }
}
