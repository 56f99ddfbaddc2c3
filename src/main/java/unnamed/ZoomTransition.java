package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Circle: mode 0 opens a circle in the centre of the outgoing page that grows until the incoming
 * page fills the frame; mode 1 keeps the outgoing page only inside a circle that shrinks to the
 * centre.
 */
public class ZoomTransition extends BasePageEffect {
    private int mode = 0;

    public ZoomTransition(SceneRenderer renderer) {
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
        // Half the diagonal reaches the corners from the centre.
        float maxRadius = (float) Math.hypot(width, height) / 2;
        Path circle = new Path();
        if (mode == 0) {
            circle.addCircle(width / 2f, height / 2f, progress * maxRadius, Path.Direction.CW);
        } else {
            circle.addCircle(width / 2f, height / 2f, (1 - progress) * maxRadius, Path.Direction.CW);
            circle.setFillType(Path.FillType.INVERSE_WINDING);
        }
        canvas.drawPath(circle, paint);
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
