package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class ExitHelper {

    private ExitHelper() {
    }

    /** Logs that the user left the app through the exit screen. */
    public static void onExit(Activity activity) {
        FirebaseAnalytics.getInstance(activity).logEvent("app_exit", new Bundle());
    }
}
