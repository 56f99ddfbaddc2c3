package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Cube move: the incoming page slides in flat, down (mode 0), up (1), right (2) or left (3),
 * while the outgoing page, hinged on the seam between them, turns away from 0 to 90 degrees like
 * the side of a cube.
 */
public class CubeMoveTransition extends ModePageEffect {
    private final Camera camera = new Camera();

    public CubeMoveTransition(SceneRenderer renderer) {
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
        float angle = 90 * progress, shiftX = canvasWidth * progress, shiftY = canvasHeight * progress;
        canvas.drawColor(Color.BLACK);
        Matrix m = new Matrix();
        // The outgoing page's leading edge stays on the seam, where the incoming page ends.
        switch (mode) {
            case 0:
                rotateCamera(-angle, m);
                m.preTranslate(-canvasWidth / 2f, 0);
                m.postTranslate(canvasWidth / 2f, shiftY);
                break;
            case 1:
                rotateCamera(angle, m);
                m.preTranslate(-canvasWidth / 2f, -canvasHeight);
                m.postTranslate(canvasWidth / 2f, canvasHeight - shiftY);
                break;
            case 2:
                rotateCamera(angle, m);
                m.preTranslate(0, -canvasHeight / 2f);
                m.postTranslate(shiftX, canvasHeight / 2f);
                break;
            default:
                rotateCamera(-angle, m);
                m.preTranslate(-canvasWidth, -canvasHeight / 2f);
                m.postTranslate(canvasWidth - shiftX, canvasHeight / 2f);
                break;
        }
        m.postConcat(pageMatrix);
        canvas.drawBitmap(getPageBitmap(slotIndex), m, framePaint);

        m.set(frameMatrix);
        if (mode < 2) {
            m.postTranslate(0, mode == 0 ? shiftY - canvasHeight : canvasHeight - shiftY);
        } else {
            m.postTranslate(mode == 2 ? shiftX - canvasWidth : canvasWidth - shiftX, 0);
        }
        canvas.drawBitmap(frameBitmap, m, framePaint);
    }

    /**
     * Modes 0 and 1 turn about the X axis, 2 and 3 about the Y axis; save and restore keep the
     * rotations from adding up.
     */
    private void rotateCamera(float angle, Matrix out) {
        camera.save();
        if (mode < 2) {
            camera.rotateX(angle);
        } else {
            camera.rotateY(angle);
        }
        camera.getMatrix(out);
        camera.restore();
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
