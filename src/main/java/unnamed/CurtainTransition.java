package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Column 1: the outgoing page is cut into six columns cleared one after another from left to
 * right, each from the top (mode 0) or from the bottom (mode 1); each column starts when the one
 * before it is half gone.
 */
public class CurtainTransition extends BasePageEffect {
    private static final int COLUMNS = 6;
    private int mode = 0;

    public CurtainTransition(SceneRenderer renderer) {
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
        float columnW = (float) width / COLUMNS;
        // Each column takes 2 / (COLUMNS + 1) of the window, so the last one ends at progress 1.
        float span = 2f / (COLUMNS + 1);
        for (int i = 0; i < COLUMNS; i++) {
            float local = Math.max(0, Math.min(1, (progress - i * span / 2) / span));
            float cut = local * height;
            canvas.drawRect(i * columnW, mode == 0 ? 0 : height - cut, (i + 1) * columnW, mode == 0 ? cut : height, paint);
        }
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
