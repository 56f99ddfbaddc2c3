package unnamed;

import android.app.Activity;

/**
 * Whether an activity can still show things.
 */
public final class ActivityStateChecker {

    private ActivityStateChecker() {
    }

    /** True for a null, finishing or destroyed activity. */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isAlive(Activity activity) {
        return !isFinishingOrDestroyed(activity);
    }
}
