/*
 * Converts values of a string map on read, giving the caller's default when a key has no value.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A snapshot of the remote settings (see ConfigPrefs) handed to the screens.
 */
public class Settings {
    private final Map<String, String> values;

    public Settings(Map<String, String> values) {
        // A null map becomes an empty one, so every getter then returns its default.
        this.values = values != null ? values : new HashMap<String, String>();
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.get(key);
        // Only a trimmed, case-insensitive "true" reads as true; "yes" reads as false, not as the
        // default.
        return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
        try {
            // A missing key throws on trim and "12a" throws on parsing; both end in defaultValue.
            return Integer.parseInt(values.get(key).trim());
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
