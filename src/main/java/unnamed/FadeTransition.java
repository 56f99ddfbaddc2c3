package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Blind: the outgoing page turns away in eight slats, horizontal (mode 0) or vertical (mode 1),
 * each cleared from its leading edge, over the incoming page.
 */
public class FadeTransition extends BasePageEffect {
    private static final int SLATS = 8;
    private int mode = 0;

    public FadeTransition(SceneRenderer renderer) {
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
        float slatW = (float) width / SLATS, slatH = (float) height / SLATS;
        for (int i = 0; i < SLATS; i++) {
            if (mode == 0) {
                canvas.drawRect(0, i * slatH, width, i * slatH + progress * slatH, paint);
            } else {
                canvas.drawRect(i * slatW, 0, i * slatW + progress * slatW, height, paint);
            }
        }
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
