package unnamed;

import android.content.Context;

/**
 * The Play in-app review runs only where the Play Store is installed.
 */
public final class ReviewSupport {

    private ReviewSupport() {
    }

    public static boolean isAvailable(Context context) {
        return IntentUtils.isInstalled(context, "com.android.vending");
    }
}
