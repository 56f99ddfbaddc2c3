package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Shows a native ad template only where ads are enabled and the user is not premium.
 */
public final class AdViewBinder {

    private AdViewBinder() {
    }

    public static void bind(Activity activity, View templateView, boolean enabled) {
        if (templateView != null) {
            templateView.setVisibility(enabled && !PremiumStore.isPremium(activity) ? View.VISIBLE : View.GONE);
        }
    }
}
