package unnamed;

/**
 * Ad limits and unit ids.
 */
public final class AdConfig {
    /** Rewarded ads a user may watch in one day. */
    public static final int DAILY_LIMIT = 5;
    public static int maxRewardedPerDay = DAILY_LIMIT;
    /** A job running at least this long earns its interstitial. */
    public static final long MIN_PROCESS_TIME_MS = 15000L;
    public static String admRewardedUnitId = "adm-rewarded";
    public static String dfpRewardedUnitId = "dfp-rewarded";
    public static String fanRewardedPlacementId = "fan-rewarded";
    public static String unityGameId = "unity-game";
    public static String unityRewardedPlacementId = "rewardedVideo";

    private AdConfig() {
    }
}
