package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Clock: a hand sweeps once round from twelve o'clock, clockwise (mode 0) or anticlockwise
 * (mode 1), clearing the outgoing page behind it.
 */
public class CubeTransition extends BasePageEffect {
    private int mode = 0;

    public CubeTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        this.mode = (mode > -1 && mode < 2) ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(2));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            float progress = (frameIndex - SlotGeometry.slotBounds(slotIndex)[0]) / 30f;
            canvas.drawBitmap(createMask(getPageBitmap(slotIndex), progress, canvasWidth, canvasHeight), pageMatrix, framePaint);
        }
    }

    private Bitmap createMask(Bitmap page, float progress, int width, int height) {
        Bitmap mask = createBitmap(page.getWidth(), page.getHeight());
        Canvas canvas = new Canvas(mask);
        canvas.drawBitmap(page, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The sector's circle reaches past the corners; a positive sweep turns clockwise.
        float radius = (float) Math.hypot(width, height);
        RectF oval = new RectF(width / 2f - radius, height / 2f - radius, width / 2f + radius, height / 2f + radius);
        canvas.drawArc(oval, -90, (mode == 0 ? 360 : -360) * progress, true, paint);
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
