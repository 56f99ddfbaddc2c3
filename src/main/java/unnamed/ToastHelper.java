/*
 * Shows short toasts from a resource id or a text, through the application context.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; a null context or an empty text shows nothing.
 */
public final class ToastHelper {

    private ToastHelper() {
    }

    public static void show(Context context, int resId) {
        // Checked before getString, which would throw on a null context.
        if (context != null) {
            show(context, context.getString(resId));
        }
    }

    public static void show(Context context, CharSequence text) {
        if (context != null && text != null && text.length() > 0) {
            Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
