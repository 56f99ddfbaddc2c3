package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws the requested frame directly without any extra animation treatment.
 */
public class PlainEffect extends BasePageEffect {
    /**
     * Creates the plain effect backed by the shared scene renderer.
     */
    public PlainEffect(SceneRenderer pageSource) {
        super(pageSource);
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        // The frame is always drawn. During a slot's start, except for slot 0, the page covers it
        // with no transition.
        canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);

        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            // A missing page throws, and drawFrame falls back to the frame alone.
            canvas.drawBitmap(getPageBitmap(slotIndex), pageMatrix, framePaint);
        }
    }

    @Override
    public int getModeCount() {
        return 1;
    }
}
