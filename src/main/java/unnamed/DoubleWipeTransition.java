/*
 * Draws the incoming page with transformB, then lays over it, via transformA, a copy of the page
 * at stableX with rectangles erased from it. The incoming page shows through gaps that widen as
 * scrollX moves 30 units past the slot start. One of four gap layouts is picked at random on
 * construction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class DoubleWipeTransition extends BasePageEffect {
    private int mode = 0;

    public DoubleWipeTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        // Values outside 0 to 3 keep the current mode.
        this.mode = (mode > -1 && mode < 4) ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(super.random.nextInt(4));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix transformA, Matrix transformB,
                    Bitmap bitmap, Paint paint, int stableX, int scrollX,
                    int width, int height) {
        drawWipe(canvas, transformA, transformB, paint, bitmap, stableX,
                scrollX, width, height);
    }

    private void drawWipe(Canvas canvas, Matrix transformA, Matrix transformB,
                          Paint paint, Bitmap bitmap, int stableX, int scrollX, int width,
                          int height) {
        final int start = SlotGeometry.slotBounds(stableX)[0];
        final int deltaOffset = scrollX - start;

        canvas.drawBitmap(bitmap, transformB, paint);

        // Outside the slot start, or for page 0, only the incoming page is drawn.
        if (SlotGeometry.isInSlotStart(stableX, scrollX) && stableX != 0) {
            canvas.drawBitmap(applyWipe(getPageBitmap(stableX), deltaOffset,
                    30, width, height), transformA, paint);
        }
    }

    private Bitmap applyWipe(Bitmap bitmap, int offset, int maxOffset,
                             int width, int height) {
        final Bitmap wipe = createBitmap(bitmap.getWidth(),
                bitmap.getHeight());
        final Canvas canvas = new Canvas(wipe);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // CLEAR makes each rectangle erase the copy to transparent. The inherited paint's xfermode
        // is reset to null before returning so its later draws blend normally.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // With offset 15 and width 100, v is 0.5 and vW and vWI are both 50, so mode 0 clears the
        // top half over x 0 to 50 and the bottom half over 50 to 100.
        float v = (float) offset / maxOffset;
        float vW = v * width;
        float vH = v * height;
        float vWI = width - vW;
        float vHI = height - vH;
        switch (mode) {
            default:
            case 0:
                canvas.drawRect(0, 0, vW, height / 2.0f, paint);
                canvas.drawRect(vWI, height / 2.0f, vW + vWI, height, paint);
                break;
            case 1:
                // The top half clears twice as fast and reaches full width at offset 15; only
                // after that does the bottom half start clearing from vWI.
                canvas.drawRect(0, 0, width * (offset / (maxOffset / 2.0f)), height / 2.0f, paint);
                if (offset > maxOffset / 2) {
                    canvas.drawRect(vWI, height / 2.0f, width * (offset / (maxOffset / 2.0f)) + vWI, height, paint);
                }
                break;
            case 2:
                canvas.drawRect(0, 0, width / 2.0f, vH, paint);
                canvas.drawRect(width / 2.0f, vHI, width, vH + vHI, paint);
                break;
            case 3:
                canvas.drawRect(0, 0, width / 2.0f, height * (offset / (maxOffset / 2.0f)), paint);
                if (offset > maxOffset / 2) {
                    canvas.drawRect(width / 2.0f, vHI, width, height * (offset / (maxOffset / 2.0f)) + vHI, paint);
                }
                break;
        }
        paint.setXfermode(null);
        return wipe;
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
