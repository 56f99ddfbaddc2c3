package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsHelper {

    private AnalyticsHelper() {
    }

    /** Logs that a promo or update of the given package was shown. */
    public static void trackImpression(Context context, String packageName) {
        Bundle params = new Bundle();
        params.putString("package", packageName);
        FirebaseAnalytics.getInstance(context).logEvent("impression", params);
    }
}
