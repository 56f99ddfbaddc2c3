/*
 * Keeps settings as strings in one private SharedPreferences file and converts them on read. Each
 * typed read falls back to the caller's default when the value is missing or unreadable, and
 * getAll gives every stored value in string form.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The remote settings kept on the device, every value stored as a string and read as the type asked.
 */
public final class ConfigPrefs {
    private static final String NAME = "config_prefs";

    private ConfigPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Any error from the read, such as a value of another type stored under the key, returns the
     * default.
     */
    public static String getString(Context context, String key, String defaultValue) {
        try {
            return prefs(context).getString(key, defaultValue);
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        String value = getString(context, key, null);
        // Only a trimmed, case-insensitive "true" gives true; any other stored text gives false,
        // not the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public static int getInt(Context context, String key, int defaultValue) {
        try {
            // A missing key reads as the empty string, which fails to parse and returns the
            // default; " 42 " gives 42.
            return Integer.parseInt(getString(context, key, "").trim());
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static Map<String, String> getAll(Context context) {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }
}
