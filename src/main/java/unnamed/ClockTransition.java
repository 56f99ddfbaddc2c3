package unnamed;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Clock: a hand sweeps once round from twelve o'clock, clockwise (mode 0) or anticlockwise
 * (mode 1), clearing the outgoing page behind it.
 */
public class ClockTransition extends MaskTransition {

    public ClockTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        // The sector's circle reaches past the corners; a positive sweep turns clockwise.
        float radius = (float) Math.hypot(width, height);
        RectF oval = new RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
        canvas.drawArc(oval, -90, (mode == 0 ? 360 : -360) * progress, true, paint);
    }
}
