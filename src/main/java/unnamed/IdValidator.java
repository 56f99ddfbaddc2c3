package unnamed;

import android.text.TextUtils;

/**
 * An ad unit, placement or game id is valid when it is not empty and holds no white space.
 */
public final class IdValidator {

    private IdValidator() {
    }

    public static boolean isValid(String id) {
        return !TextUtils.isEmpty(id) && !id.matches(".*\\s.*");
    }
}
