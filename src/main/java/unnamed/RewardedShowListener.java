package unnamed;

/**
 * Display events of a rewarded ad. A failed show is reported as onShowFailed, then onClosed.
 */
public interface RewardedShowListener {
    void onOpened(ViewContainer network);

    void onClosed(ViewContainer network);

    void onClicked(ViewContainer network);

    void onShowFailed(ViewContainer network, String errorMessage);

    void onRewarded(ViewContainer network, String rewardType, String rewardAmount);

    void onCompleted(ViewContainer network);

    /** Whether closing this ad starts loading the next one. */
    boolean shouldReloadOnClose();
}
