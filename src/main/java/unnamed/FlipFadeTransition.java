/*
 * Cross-fades two pages while turning them with a Camera. The page at stableX fades out as it
 * rotates up to 90 degrees, while the incoming bitmap fades in as it turns from 45 degrees back to
 * flat. Progress is the distance of scrollX past the slot start over 30 units. Mode 0 turns around
 * the vertical axis and mode 1 around the horizontal one.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FlipFadeTransition extends BasePageEffect {
    private int mode = 0;
    private final Camera camera = new Camera();

    public FlipFadeTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        this.mode = (mode > -1 && mode < 2) ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(super.random.nextInt(2));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix transformA, Matrix transformB,
                    Bitmap bitmap, Paint paint, int stableX, int scrollX,
                    int width, int height) {

        final float progress = (float) (scrollX - SlotGeometry.slotBounds(stableX)[0]) / 30;
        final float angle = 90f * progress;
        // At progress 0.5 the angle is 45 and alpha is 127, so the old page is drawn at 128 and
        // the new one at 127.
        final int alpha = (int)(255f * progress);

        if (!SlotGeometry.isInSlotStart(stableX, scrollX) || stableX == 0) {
            canvas.drawBitmap(bitmap, transformB, paint);
            return;
        }

        // A black background fills whatever the rotated, faded pages leave uncovered.
        canvas.drawColor(Color.BLACK);
        canvas.save();
        final Matrix m = new Matrix();
        if (mode != 1) {
            rotateCamera(angle, m);
            // Pre- and post-translating by opposite amounts makes the rotation pivot on the page's
            // right edge at mid-height before transformA places it.
            m.preTranslate(-width, -height / 2.0f);
            m.postTranslate(width, height / 2.0f);
            m.postConcat(transformA);
            this.paint.setAlpha(255 - alpha);
            canvas.drawBitmap(getPageBitmap(stableX), m, this.paint);

            rotateCamera(45f * progress - 45f, m);
            m.preTranslate(0, -height / 2.0f);
            m.postTranslate(0, height / 2.0f);
            m.postConcat(transformB);
            this.paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, m, this.paint);
        } else {
            rotateCamera(-angle, m);
            // Here the old page pivots on its bottom centre and the new one on its top centre.
            m.preTranslate(-width / 2.0f, -height);
            m.postTranslate(width / 2.0f, height);
            m.postConcat(transformA);
            this.paint.setAlpha(255 - alpha);
            canvas.drawBitmap(getPageBitmap(stableX), m, this.paint);

            rotateCamera(45f - 45f * progress, m);
            m.preTranslate(-width / 2.0f, 0);
            m.postTranslate(width / 2.0f, 0);
            m.postConcat(transformB);
            this.paint.setAlpha(alpha);
            canvas.drawBitmap(bitmap, m, this.paint);
        }
        canvas.restore();
    }

    private void rotateCamera(float angle, Matrix out) {
        // save and restore keep the camera unrotated between calls, and getMatrix overwrites out,
        // so m can be reused for both pages.
        camera.save();
        if (mode == 0) {
            camera.rotateY(angle);
        } else {
            camera.rotateX(angle);
        }
        camera.getMatrix(out);
        camera.restore();
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
