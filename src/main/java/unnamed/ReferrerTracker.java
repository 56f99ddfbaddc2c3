package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Keeps the "ref" value of the install referrer (who brought the user).
 */
public final class ReferrerTracker {

    private ReferrerTracker() {
    }

    public static void track(Context context, String ref) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("referrer_ref", ref).apply();
    }
}
