/*
 * Cross-fades a page and the frame bitmap over the first 30 frames of a slot while spinning them
 * with an android.graphics.Camera. The page slides by a growing share of the canvas and fades out,
 * while the frame turns from edge-on to flat and fades in. drawEffect forwards to drawSpin, which
 * takes the slot start from SlotGeometry and rebuilds one Matrix through applyCameraRotation for
 * each draw. The mode picks the axis and direction. Otherwise, and always for slot 0, the frame is
 * drawn as given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Spins the frame and the incoming page in 3D while cross-fading between them.
 */
public class MovePullTransition extends BasePageEffect {
    /**
     * Values 0 and 1 rotate about the X axis and 2 and 3 about the Y axis; 0 and 2 set up in
     * drawSpin.
     */
    private int mode;
    private final Camera camera;

    /**
     * Initializes the effect and selects a random spin mode.
     */
    public MovePullTransition(SceneRenderer pageSource) {
        super(pageSource);
        this.mode = 2;
        this.camera = new Camera();
        // random.nextInt(4) yields 0 to 3, which setMode always accepts, so the starting 2 is
        // replaced here.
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
        drawSpin(canvas, pageMatrix, frameMatrix, framePaint, frameBitmap, slotIndex, frameIndex, canvasWidth, canvasHeight);
    }

    /**
     * Rotates the page and frame pair in 3D to simulate the spin transition.
     */
    private void drawSpin(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint framePaint, Bitmap frameBitmap, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        int[] slot = SlotGeometry.slotBounds(slotIndex);
        int localFrame = frameIndex - slot[0];
        // At localFrame 15, progress is 0.5, angle 45 and alpha 127.5, so the page draws at alpha
        // 128 and the frame at 127.
        float progress = (float) localFrame / 30;
        float angle = progress * 90, alpha = 255 * progress;
        float shiftY = canvasHeight * progress, shiftX = canvasWidth * progress;
        int up = mode == 0 || mode == 2 ? 1 : 0;

        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            Matrix pageTransform;

            // Black fills whatever the shifted or rotated bitmaps leave uncovered.
            canvas.drawColor(Color.BLACK);
            canvas.save();

            pageTransform = new Matrix();

            switch (mode) {
                case 0:
                case 1:
                    applyCameraRotation(0, pageTransform);
                    pageTransform.preTranslate(-canvasWidth / 2f, 0);
                    pageTransform.postTranslate(canvasWidth / 2f, up == 0 ? -shiftY : shiftY);
                    pageTransform.postConcat(pageMatrix);

                    paint.setAlpha(255 - (int) alpha);
                    canvas.drawBitmap(getPageBitmap(slotIndex), pageTransform, paint);

                    // Reusing pageTransform works because getMatrix overwrites it; the frame turns
                    // from 90 degrees off at localFrame 0 to flat at localFrame 30.
                    applyCameraRotation(up != 0 ? angle - 90 : 90 - angle, pageTransform);
                    // The pivot sits on the frame's top edge when up is set and on its bottom edge
                    // otherwise, in frame-bitmap pixels before frameMatrix applies.
                    pageTransform.preTranslate(-frameBitmap.getWidth() / 2f, up != 0 ? 0 : -frameBitmap.getHeight());
                    pageTransform.postTranslate(frameBitmap.getWidth() / 2f, up == 0 ? frameBitmap.getHeight() : 0);
                    pageTransform.postConcat(frameMatrix);

                    paint.setAlpha((int) alpha);
                    canvas.drawBitmap(frameBitmap, pageTransform, paint);
                    break;
                default:
                    applyCameraRotation(0, pageTransform);
                    // The page pivots on its left edge and slides right by shiftX when up is set,
                    // or on its right edge and slides left otherwise.
                    pageTransform.preTranslate(up != 0 ? 0 : -canvasWidth, -canvasHeight / 2f);
                    pageTransform.postTranslate(up != 0 ? shiftX : canvasWidth - shiftX, canvasHeight / 2f);
                    pageTransform.postConcat(pageMatrix); // Apply the page draw bound to the matrix

                    paint.setAlpha(255 - (int) alpha);
                    canvas.drawBitmap(getPageBitmap(slotIndex), pageTransform, paint);

                    applyCameraRotation(up != 0 ? 90 - angle : angle - 90, pageTransform);
                    pageTransform.preTranslate(up != 0 ? 0 : -frameBitmap.getWidth(), -frameBitmap.getHeight() / 2f);
                    pageTransform.postTranslate(up == 0 ? frameBitmap.getWidth() : 0, frameBitmap.getHeight() / 2f);
                    pageTransform.postConcat(frameMatrix); // Apply the frame to the matrix

                    paint.setAlpha((int) alpha);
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
        // Saving and restoring keeps each rotation from adding to the previous one.
        camera.save();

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
