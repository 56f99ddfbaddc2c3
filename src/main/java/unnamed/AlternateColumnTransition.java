package unnamed;

import android.graphics.Canvas;

/**
 * Column 2: the outgoing page is cut into six columns (mode 0) or rows (mode 1) that are cleared
 * from alternate ends, the even ones from the top or left, the odd ones from the bottom or right.
 */
public class AlternateColumnTransition extends MaskTransition {
    private static final int COLUMNS = 6;

    public AlternateColumnTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        float columnW = (float) width / COLUMNS, rowH = (float) height / COLUMNS;
        float cutH = progress * height, cutW = progress * width;
        for (int i = 0; i < COLUMNS; i++) {
            boolean even = i % 2 == 0;
            if (mode == 0) {
                canvas.drawRect(i * columnW, even ? 0 : height - cutH, (i + 1) * columnW, even ? cutH : height, paint);
            } else {
                canvas.drawRect(even ? 0 : width - cutW, i * rowH, even ? cutW : width, (i + 1) * rowH, paint);
            }
        }
    }
}
