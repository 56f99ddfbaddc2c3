package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Push pull: the outgoing page is pushed back and turned away about the Y axis (mode 0) or the X
 * axis (mode 1) as it fades out, while the incoming page is pulled forward from the same depth
 * and turns flat as it fades in.
 */
public class PushPullTransition extends ModePageEffect {
    private final Camera camera = new Camera();

    public PushPullTransition(SceneRenderer renderer) {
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
        canvas.drawColor(Color.BLACK);
        Matrix m = new Matrix();

        placeCamera(progress, 45 * progress, canvasWidth, canvasHeight, m);
        m.postConcat(pageMatrix);
        paint.setAlpha(255 - (int) (255 * progress));
        canvas.drawBitmap(getPageBitmap(slotIndex), m, paint);

        placeCamera(1 - progress, -45 * (1 - progress), canvasWidth, canvasHeight, m);
        m.postConcat(frameMatrix);
        paint.setAlpha((int) (255 * progress));
        canvas.drawBitmap(frameBitmap, m, paint);
        paint.setAlpha(255);
    }

    /**
     * Moves the page back by depth frame widths and turns it by angle, both about its centre.
     */
    private void placeCamera(float depth, float angle, int width, int height, Matrix out) {
        camera.save();
        camera.translate(0, 0, depth * width);
        if (mode == 0) {
            camera.rotateY(angle);
        } else {
            camera.rotateX(angle);
        }
        camera.getMatrix(out);
        camera.restore();
        out.preTranslate(-width / 2f, -height / 2f);
        out.postTranslate(width / 2f, height / 2f);
    }
}
