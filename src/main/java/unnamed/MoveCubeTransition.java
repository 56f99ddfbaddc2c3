package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Folds the incoming and outgoing pages in a 3D paper-fold style transition.
 * Four axis/mode combinations are supported.
 */
public class MoveCubeTransition extends BasePageEffect {
    private int mode;
    private final Camera camera;

    /**
     * Initializes the effect and chooses a random fold mode.
     */
    public MoveCubeTransition(SceneRenderer pageSource) {
        super(pageSource);
        // Overwritten by randomize below.
        this.mode = 2;
        this.camera = new Camera();
        randomize();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode > -1 && mode < 4 ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(4));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        drawFold(canvas, pageMatrix, frameMatrix, framePaint, frameBitmap, slotIndex, frameIndex, canvasWidth, canvasHeight);
    }

    /**
     * Rotates the page and frame pair around the selected axis to simulate paper folding.
     */
    private void drawFold(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint framePaint, Bitmap frameBitmap, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        int[] slot = SlotGeometry.slotBounds(slotIndex);
        int localFrame = frameIndex - slot[0];
        // Linear progress over 30 frames; localFrame 10 gives 0.333, a 30-degree angle and a page
        // alpha of 170.
        float progress = (float) localFrame / 30;
        float angle = progress * 90, alpha = 255 * progress;
        float shiftY = canvasHeight * progress, shiftX = canvasWidth * progress;
        // Modes 0 and 2 move the page down or right; modes 1 and 3 move it up or left.
        int up = mode == 0 || mode == 2 ? 1 : 0;

        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            Matrix pageTransform;

            canvas.drawColor(Color.BLACK);
            canvas.save();

            pageTransform = new Matrix();

            // up is set for modes 0 and 2; modes 0 and 1 fold vertically, 2 and 3 horizontally
            switch (mode) {
                case 0:
                case 1:
                    // A zero rotation keeps the page flat, so it only slides by shiftY and fades.
                    applyCameraRotation(0, pageTransform);
                    pageTransform.preTranslate(-canvasWidth / 2f, 0);
                    pageTransform.postTranslate(canvasWidth / 2f, up != 0 ? shiftY : -shiftY);
                    pageTransform.postConcat(pageMatrix); // Apply the page draw bound to the matrix

                    paint.setAlpha(255 - (int) alpha);
                    canvas.drawBitmap(getPageBitmap(slotIndex), pageTransform, paint);
                    // The frame swings from edge-on (90) to flat, hinged where it meets the page's
                    // leading edge: its bottom at shiftY in mode 0, its top at canvasHeight -
                    // shiftY in mode 1.
                    applyCameraRotation(up != 0 ? 90 - angle : -(90 - angle), pageTransform);
                    pageTransform.preTranslate(-canvasWidth / 2f, up != 0 ? -canvasHeight : 0);
                    pageTransform.postTranslate(canvasWidth / 2f, up == 0 ? canvasHeight - shiftY : shiftY);
                    pageTransform.postConcat(frameMatrix); // Apply the frame to the matrix

                    // paint is shared, so alpha is reset and the frame is drawn opaque over the
                    // fading page.
                    paint.setAlpha(255);
                    canvas.drawBitmap(frameBitmap, pageTransform, paint);
                    break;
                default:
                    applyCameraRotation(0, pageTransform);
                    pageTransform.preTranslate(up == 0 ? -canvasWidth : 0, -canvasHeight / 2f);
                    // Mode 2 slides the page right by shiftX; mode 3 slides it left.
                    pageTransform.postTranslate(up != 0 ? shiftX : canvasWidth - shiftX, canvasHeight / 2f);
                    pageTransform.postConcat(pageMatrix); // Apply the page draw bound to the matrix

                    paint.setAlpha(255 - (int) alpha);
                    canvas.drawBitmap(getPageBitmap(slotIndex), pageTransform, paint);
                    applyCameraRotation(up != 0 ? angle - 90 : 90 - angle, pageTransform);
                    // The frame's right edge (mode 2) or left edge (mode 3) is pinned to the page
                    // edge at shiftX or canvasWidth - shiftX.
                    pageTransform.preTranslate(up != 0 ? -canvasWidth : 0, -canvasHeight / 2f);
                    pageTransform.postTranslate(up != 0 ? shiftX : canvasWidth - shiftX, canvasHeight / 2f);
                    pageTransform.postConcat(frameMatrix); // Apply the frame to the matrix

                    paint.setAlpha(255);
                    canvas.drawBitmap(frameBitmap, pageTransform, paint);
                    break;
            }

            canvas.restore();
        } else {
            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        }
    }

    /**
     * Rotates the camera around the requested axis and writes the result to the transform matrix.
     */
    private void applyCameraRotation(float angle, Matrix matrix) {
        camera.save();

        // Modes 0 and 1 tilt about X, and modes 2 and 3 about Y; save/restore keeps the shared
        // camera from accumulating.
        if (mode == 1 || mode == 0) {
            camera.rotateX(angle);
        } else {
            camera.rotateY(angle);
        }

        camera.getMatrix(matrix);
        camera.restore();
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
