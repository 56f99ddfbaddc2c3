package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Circle: mode 0 opens a circle in the centre of the outgoing page that grows until the incoming
 * page fills the frame; mode 1 keeps the outgoing page only inside a circle that shrinks to the
 * centre.
 */
public class IrisTransition extends MaskTransition {

    public IrisTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        // Half the diagonal reaches the corners from the centre.
        float maxRadius = (float) Math.hypot(width, height) / 2;
        Path circle = new Path();
        if (mode == 0) {
            circle.addCircle(width / 2f, height / 2f, progress * maxRadius, Path.Direction.CW);
        } else {
            circle.addCircle(width / 2f, height / 2f, (1 - progress) * maxRadius, Path.Direction.CW);
            circle.setFillType(Path.FillType.INVERSE_WINDING);
        }
        canvas.drawPath(circle, paint);
    }
}
