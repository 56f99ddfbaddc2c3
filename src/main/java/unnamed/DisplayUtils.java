package unnamed;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions with the context's display metrics.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }
}
