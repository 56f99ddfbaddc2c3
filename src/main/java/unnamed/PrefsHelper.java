/*
 * Looks up a string in the app's default shared preferences, returning defaultValue when the key
 * is absent.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
