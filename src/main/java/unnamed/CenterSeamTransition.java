package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Centre seam: the outgoing page splits along its vertical (mode 0) or horizontal (mode 1)
 * centre line and the two halves slide apart off the frame, uncovering the incoming page.
 */
public class CenterSeamTransition extends ModePageEffect {
    public CenterSeamTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            float progress = (frameIndex - SlotGeometry.slotBounds(slotIndex)[0]) / 30f;
            Bitmap page = getPageBitmap(slotIndex);
            float halfW = canvasWidth / 2f, halfH = canvasHeight / 2f;
            // Each half is clipped to its own side, then moved by up to half the frame.
            for (int side = -1; side <= 1; side += 2) {
                canvas.save();
                if (mode == 0) {
                    canvas.translate(side * progress * halfW, 0);
                    canvas.clipRect(side < 0 ? 0 : halfW, 0, side < 0 ? halfW : canvasWidth, canvasHeight);
                } else {
                    canvas.translate(0, side * progress * halfH);
                    canvas.clipRect(0, side < 0 ? 0 : halfH, canvasWidth, side < 0 ? halfH : canvasHeight);
                }
                canvas.drawBitmap(page, pageMatrix, framePaint);
                canvas.restore();
            }
        }
    }
}
