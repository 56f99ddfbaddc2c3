package unnamed;

import android.content.Context;

/**
 * Ad gates that follow from the premium state, and whether a rewarded ad load is running.
 */
public final class PremiumChecker {
    private static volatile boolean adLoading;

    private PremiumChecker() {
    }

    /** The premium check is active: the user owns premium. */
    public static boolean isActive(Context context) {
        return PremiumStore.isPremium(context);
    }

    /** Premium users get no ad requests. */
    public static boolean shouldBlockAds(Context context) {
        return PremiumStore.isPremium(context);
    }

    public static boolean isAdLoading(Context context) {
        return adLoading;
    }

    public static void setAdLoading(boolean loading) {
        adLoading = loading;
    }
}
