package unnamed;

import android.graphics.Canvas;

/**
 * Blind: the outgoing page turns away in eight slats, horizontal (mode 0) or vertical (mode 1),
 * each cleared from its leading edge, over the incoming page.
 */
public class BlindTransition extends MaskTransition {
    private static final int SLATS = 8;

    public BlindTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
        float slatW = (float) width / SLATS, slatH = (float) height / SLATS;
        for (int i = 0; i < SLATS; i++) {
            if (mode == 0) {
                canvas.drawRect(0, i * slatH, width, i * slatH + progress * slatH, paint);
            } else {
                canvas.drawRect(i * slatW, 0, i * slatW + progress * slatW, height, paint);
            }
        }
    }
}
