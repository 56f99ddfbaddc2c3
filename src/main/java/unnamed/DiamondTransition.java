package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Diamond: mode 0 opens a diamond in the centre of the outgoing page that grows past the corners;
 * mode 1 keeps the outgoing page only inside a diamond that shrinks to the centre.
 */
public class DiamondTransition extends MaskTransition {

    public DiamondTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        // Half-diagonals of width and height take the diamond's edges through the corners.
        float size = mode == 0 ? progress : 1 - progress;
        float cx = width / 2f, cy = height / 2f, rx = size * width, ry = size * height;
        Path diamond = new Path();
        diamond.moveTo(cx, cy - ry);
        diamond.lineTo(cx + rx, cy);
        diamond.lineTo(cx, cy + ry);
        diamond.lineTo(cx - rx, cy);
        diamond.close();
        if (mode == 1) {
            diamond.setFillType(Path.FillType.INVERSE_WINDING);
        }
        canvas.drawPath(diamond, paint);
    }
}
