package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A transition that SceneRenderer draws for one photo slot, blending it with the previous photo
 * during the slot's first 30 frames.
 */
public interface ItemEffect {
    /**
     * Picks one of the effect's variants, 0 to getModeCount() - 1; other values are ignored.
     */
    void setMode(int mode);

    void randomize();

    /**
     * The number of modes setMode accepts.
     */
    int getModeCount();

    void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight);
}
