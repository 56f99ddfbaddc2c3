package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's consent to personalised ads; granted unless the user refused it.
 */
public final class AdConsent {

    private AdConsent() {
    }

    public static boolean isGranted(Context context) {
        return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_ad_consent", true);
    }
}
