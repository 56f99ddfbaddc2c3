package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Diamond: mode 0 opens a diamond in the centre of the outgoing page that grows past the corners;
 * mode 1 keeps the outgoing page only inside a diamond that shrinks to the centre.
 */
public class FlipTransition extends BasePageEffect {
    private int mode = 0;

    public FlipTransition(SceneRenderer renderer) {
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
        // Half-diagonals of width and height take the diamond's edges through the corners.
        float size = mode == 0 ? progress : 1 - progress;
        float cx = width / 2f, cy = height / 2f, rx = size * width, ry = size * height;
        Path diamond = new Path();
        diamond.moveTo(cx, cy - ry);
        diamond.lineTo(cx + rx, cy);
        diamond.lineTo(cx, cy + ry);
        diamond.lineTo(cx - rx, cy);
        diamond.close();
        if (mode == 1) {
            diamond.setFillType(Path.FillType.INVERSE_WINDING);
        }
        canvas.drawPath(diamond, paint);
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
