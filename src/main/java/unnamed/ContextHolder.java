package unnamed;

import android.content.Context;

/**
 * Keeps a fallback context for callers that pass none.
 */
public final class ContextHolder {
    private final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    /** The given context, or the kept one when it is null. */
    public Context resolve(Context context) {
        return context != null ? context : this.context;
    }
}
