/*
 * Draws the incoming page with transformB, then overlays via transformA a copy of the page at
 * stableX with one rectangle erased. The rectangle's size is set by how far scrollX is past the
 * slot start, over 30 units. The four modes differ in which corner and edges bound that rectangle,
 * and one is picked at random on construction.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EdgeRectTransition extends BasePageEffect {
    private int mode = 0;

    public EdgeRectTransition(SceneRenderer renderer) {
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
        // Tracks whether a save was made, so restore runs only in modes 1 and 3, which save before
        // translating; modes 0 and 2 draw untranslated and skip it.
        boolean restore = true;
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // Rectangles drawn with CLEAR erase the copy to transparent; the xfermode is cleared again
        // before returning.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // At offset 30, v is 1 and vWI and vHI are 0, so every mode's rectangle covers the whole
        // page and the overlay is fully erased.
        float v = (float) offset / maxOffset;
        float vW = v * width;
        float vH = v * height;
        float vWI = width - vW;
        float vHI = height - vH;
        switch (mode) {
            default:
            case 0:
                restore = false;
                canvas.drawRect(0, vHI, vW, vH, paint);
                break;
            case 1:
                canvas.save();
                canvas.translate(0, vHI);
                canvas.drawRect(vWI, 0, vW, vH, paint);
                break;
            case 2:
                restore = false;
                canvas.drawRect(vWI, 0, vW, vH, paint);
                break;
            case 3:
                canvas.save();
                canvas.translate(vWI, 0);
                canvas.drawRect(0, vHI, vW, vH, paint);
                break;
        }
        if (restore) {
            canvas.restore();
        }
        paint.setXfermode(null);
        return wipe;
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
