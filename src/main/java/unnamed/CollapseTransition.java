package unnamed;

import android.graphics.Canvas;

/**
 * Collapse: the outgoing page is cleared from two opposite edges, left and right (mode 0) or top
 * and bottom (mode 1), until it narrows to nothing at the centre line.
 */
public class CollapseTransition extends MaskTransition {

    public CollapseTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        if (mode == 0) {
            float band = progress * width / 2;
            canvas.drawRect(0, 0, band, height, paint);
            canvas.drawRect(width - band, 0, width, height, paint);
        } else {
            float band = progress * height / 2;
            canvas.drawRect(0, 0, width, band, paint);
            canvas.drawRect(0, height - band, width, height, paint);
        }
    }
}
