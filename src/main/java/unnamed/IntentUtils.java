/*
 * openApp, openMarketPage and openUrl all start activities through start. start adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because starting an activity from
 * any other context needs a new task.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Installed apps, launching them, their store pages and links. Failures are ignored.
 */
public final class IntentUtils {

    private IntentUtils() {
    }

    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || StringUtils.isEmpty(packageName)) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException for a package that is not on the device, and
        // that becomes false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // A package with no launcher activity gives a null intent, so nothing starts.
            if (intent != null) {
                start(context, intent);
            }
        } catch (Throwable ignored) {
        }
    }

    /** The Play Store page, or the web page when no store app takes it. */
    public static void openMarketPage(Context context, String packageName) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Throwable e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public static void openUrl(Context context, String url) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Throwable ignored) {
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
