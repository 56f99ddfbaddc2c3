/*
 * Null-aware equality, where two nulls count as equal, and a null check that either throws
 * NullPointerException with the given message or returns the value.
 */
package unnamed;

public final class ObjectUtils {

    private ObjectUtils() {
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static <T> T requireNonNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
