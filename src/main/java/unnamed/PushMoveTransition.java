package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Push move: the incoming page slides in flat, down (mode 0), up (1), right (2) or left (3),
 * and pushes the outgoing page ahead of it at half speed while the outgoing page sinks back.
 */
public class PushMoveTransition extends ModePageEffect {
    private final Camera camera = new Camera();

    public PushMoveTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        if (!SlotGeometry.isInSlotStart(slotIndex, frameIndex) || slotIndex == 0) {
            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
            return;
        }
        float progress = (frameIndex - SlotGeometry.slotBounds(slotIndex)[0]) / 30f;
        // The direction of travel, one frame size long.
        float moveX = mode == 2 ? canvasWidth : mode == 3 ? -canvasWidth : 0;
        float moveY = mode == 0 ? canvasHeight : mode == 1 ? -canvasHeight : 0;
        canvas.drawColor(Color.BLACK);

        Matrix m = new Matrix();
        camera.save();
        camera.translate(0, 0, progress * canvasWidth);
        camera.getMatrix(m);
        camera.restore();
        m.preTranslate(-canvasWidth / 2f, -canvasHeight / 2f);
        m.postTranslate(canvasWidth / 2f, canvasHeight / 2f);
        m.postConcat(pageMatrix);
        m.postTranslate(moveX * progress / 2, moveY * progress / 2);
        canvas.drawBitmap(getPageBitmap(slotIndex), m, framePaint);

        m.set(frameMatrix);
        m.postTranslate(moveX * (progress - 1), moveY * (progress - 1));
        canvas.drawBitmap(frameBitmap, m, framePaint);
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
