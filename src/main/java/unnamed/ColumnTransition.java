package unnamed;

import android.graphics.Canvas;

/**
 * Column 1: the outgoing page is cut into six columns cleared one after another from left to
 * right, each from the top (mode 0) or from the bottom (mode 1); each column starts when the one
 * before it is half gone.
 */
public class ColumnTransition extends MaskTransition {
    private static final int COLUMNS = 6;

    public ColumnTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        float columnW = (float) width / COLUMNS;
        // Each column takes 2 / (COLUMNS + 1) of the window, so the last one ends at progress 1.
        float span = 2f / (COLUMNS + 1);
        for (int i = 0; i < COLUMNS; i++) {
            float local = Math.max(0, Math.min(1, (progress - i * span / 2) / span));
            float cut = local * height;
            canvas.drawRect(i * columnW, mode == 0 ? 0 : height - cut, (i + 1) * columnW, mode == 0 ? cut : height, paint);
        }
    }
}
