/*
 * Returns a random UUID kept under device_id in the default shared preferences, made and saved on
 * the first call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * A random id made on first use and kept for the install.
 */
public final class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /**
     * Synchronized so two first calls in one process cannot each make and save a different id.
     */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
