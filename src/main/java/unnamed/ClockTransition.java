package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Column 2: the outgoing page is cut into six columns (mode 0) or rows (mode 1) that are cleared
 * from alternate ends, the even ones from the top or left, the odd ones from the bottom or right.
 */
public class ClockTransition extends BasePageEffect {
    private static final int COLUMNS = 6;
    private int mode = 0;

    public ClockTransition(SceneRenderer renderer) {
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
        float columnW = (float) width / COLUMNS, rowH = (float) height / COLUMNS;
        float cutH = progress * height, cutW = progress * width;
        for (int i = 0; i < COLUMNS; i++) {
            boolean even = i % 2 == 0;
            if (mode == 0) {
                canvas.drawRect(i * columnW, even ? 0 : height - cutH, (i + 1) * columnW, even ? cutH : height, paint);
            } else {
                canvas.drawRect(even ? 0 : width - cutW, i * rowH, even ? cutW : width, (i + 1) * rowH, paint);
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
