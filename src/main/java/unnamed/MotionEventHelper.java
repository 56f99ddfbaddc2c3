package unnamed;

import android.view.MotionEvent;

public final class MotionEventHelper {

    private MotionEventHelper() {
    }

    /**
     * The action without the pointer index bits (ACTION_DOWN, ACTION_MOVE, ...).
     */
    public static int getAction(MotionEvent event) {
        return event.getActionMasked();
    }
}
