package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the premium purchase is owned, as the billing check last found it.
 */
public final class PremiumStore {
    private static final String KEY = "key_premium";

    private PremiumStore() {
    }

    public static boolean isPremium(Context context) {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY, false);
    }

    public static void setPremium(Context context, boolean premium) {
        if (context != null) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, premium).apply();
        }
    }
}
