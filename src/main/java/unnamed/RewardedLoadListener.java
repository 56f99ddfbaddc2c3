package unnamed;

/**
 * The one answer to a rewarded ad load.
 */
public interface RewardedLoadListener {
    void onLoaded(ViewContainer network);

    void onLoadFailed(ViewContainer network, String errorMessage);
}
