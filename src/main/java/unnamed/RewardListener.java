package unnamed;

/**
 * Events of a rewarded ad, from loading to closing.
 */
public interface RewardListener {
    void onRewardLoaded(ViewContainer container, String type);

    void onRewardEarned(ViewContainer container, String type, String value);

    void onRewardClosed(ViewContainer container);

    void onRewardOpened(ViewContainer container);

    void onRewardFailed(ViewContainer container);

    void onRewardCompleted(ViewContainer container);
}
