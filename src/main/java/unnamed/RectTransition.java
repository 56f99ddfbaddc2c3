package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Rect: mode 0 opens a rectangle of the frame's proportions in the centre of the outgoing page
 * and grows it to the edges; mode 1 keeps the outgoing page only inside such a rectangle as it
 * shrinks to the centre.
 */
public class RectTransition extends MaskTransition {

    public RectTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        float size = mode == 0 ? progress : 1 - progress;
        float halfW = size * width / 2, halfH = size * height / 2;
        Path rect = new Path();
        rect.addRect(width / 2f - halfW, height / 2f - halfH, width / 2f + halfW, height / 2f + halfH, Path.Direction.CW);
        if (mode == 1) {
            rect.setFillType(Path.FillType.INVERSE_WINDING);
        }
        canvas.drawPath(rect, paint);
    }
}
