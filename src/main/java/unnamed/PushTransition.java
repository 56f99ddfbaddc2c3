/*
 * Slides the incoming bitmap and the page at leftIndex against each other along a shared seam that
 * moves as the offset goes 30 units past the slot start. Modes 0 and 1 move the seam horizontally,
 * and modes 2 and 3 move it vertically. Modes 1 and 3 start the seam from the far edge and swap
 * which page sits on each side. A mode is picked at random on construction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class PushTransition extends BasePageEffect {
    private int mode = 2;
    private final Camera camera = new Camera();

    public PushTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        this.mode = (mode > -1 && mode < 4) ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(super.random.nextInt(4));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix transformA, Matrix transformB,
                    Bitmap bitmap, Paint paint, int leftIndex, int offset,
                    int width, int height) {
        drawCube(canvas, transformA, transformB, paint, bitmap, leftIndex,
                offset, width, height);
    }

    private void drawCube(Canvas canvas, Matrix transformA, Matrix transformB,
                          Paint paint, Bitmap bitmap, int leftIndex, int offset, int width,
                          int height) {
        final int start = SlotGeometry.slotBounds(leftIndex)[0];
        final float progress = (float) (offset - start) / 30;
        float cubeHeight = progress * height;
        float cubeWidth = progress * width;
        boolean inv = false;

        // Outside the slot start, or for page 0, the incoming page is drawn alone.
        if (!SlotGeometry.isInSlotStart(leftIndex, offset) || leftIndex == 0) {
            canvas.drawBitmap(bitmap, transformB, paint);
            return;
        }

        canvas.save();
        final Matrix mat = new Matrix();
        switch (mode) {
            case 1:
                // With width 100 and progress 0.25 the seam sits at 75 instead of 25, and the
                // incoming bitmap's left edge and the old page's right edge both sit at 75.
                cubeWidth = width - cubeWidth;
                inv = true;
                // fall through
            default:
                // Mode 0 lands here too. The first page's left edge is put at cubeWidth, and the
                // second page is shifted back by width so that its right edge lands at the same x.
                rotateCamera(mat);
                mat.preTranslate(0, -height / 2.0f);
                mat.postTranslate(cubeWidth, height / 2.0f);
                mat.postConcat(inv ? transformB : transformA);
                canvas.drawBitmap(inv ? bitmap : getPageBitmap(leftIndex), mat, this.paint);

                rotateCamera(mat);
                mat.preTranslate(-width, -height / 2.0f);
                mat.postTranslate(cubeWidth, height / 2.0f);
                mat.postConcat(inv ? transformA : transformB);
                canvas.drawBitmap(inv ? getPageBitmap(leftIndex) : bitmap, mat, this.paint);
                break;
            case 3:
                cubeHeight = height - cubeHeight;
                inv = true;
                // fall through
            case 2:
                rotateCamera(mat);
                // Vertical counterpart: the first page's top edge and the second page's bottom
                // edge both sit at cubeHeight.
                mat.preTranslate(-width / 2.0f, 0);
                mat.postTranslate(width / 2.0f, cubeHeight);
                mat.postConcat(inv ? transformB : transformA);
                canvas.drawBitmap(inv ? bitmap : getPageBitmap(leftIndex), mat, this.paint);

                rotateCamera(mat);
                mat.preTranslate(-width / 2.0f, -height);
                mat.postTranslate(width / 2.0f, cubeHeight);
                mat.postConcat(inv ? transformA : transformB);
                canvas.drawBitmap(inv ? getPageBitmap(leftIndex) : bitmap, mat, this.paint);
                break;
        }
        canvas.restore();
    }

    private void rotateCamera(Matrix out) {
        // Each call overwrites out from the camera, so the second draw starts without the first
        // draw's translations.
        camera.save();
        camera.rotateX(0);
        camera.rotateY(0);
        camera.getMatrix(out);
        camera.restore();
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
