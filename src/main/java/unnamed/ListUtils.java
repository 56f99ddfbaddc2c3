/*
 * True only for a non-null collection with at least one element.
 */
package unnamed;

import java.util.Collection;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isNotEmpty(Collection<?> list) {
        return list != null && !list.isEmpty();
    }
}
