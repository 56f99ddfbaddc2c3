/*
 * Renders the transition as five strips per page that turn together like cube faces. Strips of the
 * page at stableX rotate away while matching strips of the incoming bitmap rotate in, meeting at a
 * line that moves as scrollX goes 30 units past the slot start. The strips are cut into two arrays
 * once, reused on later frames while page and mode match, and recycled at the end. Mode 0 uses
 * rows turning about the vertical axis, and mode 1 uses columns turning about the horizontal axis.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class StripCubeTransition extends BasePageEffect {
    private int mode = 1;
    private final Camera camera = new Camera();

    private Bitmap[] frontStrips = new Bitmap[5];
    private Bitmap[] backStrips = new Bitmap[5];
    /** The page and mode the strips were cut from. */
    private Bitmap cutPage;
    private int cutMode;

    public StripCubeTransition(SceneRenderer renderer) {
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
        drawStrips(canvas, transformA, transformB, paint, bitmap, stableX,
                scrollX, width, height);
    }

    private void drawStrips(Canvas canvas, Matrix transformA, Matrix transformB,
                            Paint paint, Bitmap bitmap, int stableX, int scrollX, int width,
                            int height) {
        final int start = SlotGeometry.slotBounds(stableX)[0];
        final int deltaOffset = scrollX - start;
        // Rotation in degrees, 0 to 90 over the 30 units, and p turns it back into a 0 to 1
        // fraction: delta 15 gives flip 45, p 0.5 and fH at half the height.
        final float flip = (float) deltaOffset / 30 * 90;

        final float p = flip / 90;
        final float fH = p * height;
        final float fW = p * width;
        // Integer division, so with width 1082 each column strip is 216 wide and the last 2 pixels
        // fall outside every strip.
        final int stripWidth = width / 5;
        final int stripHeight = height / 5;

        if (!SlotGeometry.isInSlotStart(stableX, scrollX) || stableX == 0) {
            canvas.drawBitmap(bitmap, transformB, paint);
            return;
        }

        canvas.drawColor(Color.BLACK);
        // Cuts only when the cache holds no strips of this page in this mode, so the pages are
        // sliced once per transition.
        splitBitmaps(getPageBitmap(stableX), bitmap, width, height);

        for (int i = 0; i < 5; i++) {
            final Bitmap front = frontStrips[i];
            final Bitmap back = backStrips[i];

            canvas.save();
            Matrix m = new Matrix();

            if (mode == 1) {
                // All strips share one angle. The front strip pivots on its top centre, sits in
                // column i and is pushed down by fH, while the back strip pivots on its bottom
                // centre so its bottom edge meets fH.
                rotateCamera(-flip, m);
                m.preTranslate(-front.getWidth() / 2.0f, 0);
                m.postTranslate(front.getWidth() / 2.0f + (stripWidth * i), fH);
                m.postConcat(transformA);
                canvas.drawBitmap(front, m, paint);

                rotateCamera(90 - flip, m);
                m.preTranslate(-back.getWidth() / 2.0f, -back.getHeight());
                m.postTranslate(back.getWidth() / 2.0f + (stripWidth * i), fH);
                m.postConcat(transformB);
                canvas.drawBitmap(back, m, paint);
            } else {
                // Row counterpart: front strips pivot on their left edge at x fW, and back strips
                // on their right edge at the same x.
                rotateCamera(flip, m);
                m.preTranslate(0, -front.getHeight() / 2.0f);
                m.postTranslate(fW, front.getHeight() / 2.0f + (stripHeight * i));
                m.postConcat(transformA);
                canvas.drawBitmap(front, m, paint);

                rotateCamera(-90 + flip, m);
                m.preTranslate(-back.getWidth(), -back.getHeight() / 2.0f);
                m.postTranslate(fW, back.getHeight() / 2.0f + (stripHeight * i));

                m.postConcat(transformB);
                canvas.drawBitmap(back, m, paint);
            }
            canvas.restore();
        }

        // Once the slot's 30 units are reached the strips are recycled, so the next transition
        // cuts fresh ones.
        if (deltaOffset >= 30) {
            clearCache();
        }
    }

    private void rotateCamera(float angle, Matrix out) {
        camera.save();
        if (mode == 0) {
            camera.rotateY(angle);
        } else {
            camera.rotateX(angle);
        }
        camera.getMatrix(out);
        camera.restore();
    }

    private void splitBitmaps(Bitmap a, Bitmap b, int width, int height) {
        if (stripsReady() && a == cutPage && mode == cutMode) {
            // cached
            return;
        }

        if (a == null || b == null) {
            return;
        }

        int x;
        int y;
        int yDiff;
        int xDiff;
        int stripWidth = width / 5;
        // Mode 0 cuts full-width rows of height/5 stepped down by yDiff, and mode 1 cuts
        // full-height columns of width/5 stepped right by xDiff, with the other coordinate held at
        // 0.
        if (mode == 0) {
            xDiff = width;
            yDiff = height / 5;
        } else {
            xDiff = stripWidth;
            yDiff = height;
        }
        for (int i = 0; i < 5; i++) {
            x = xDiff * i;
            y = yDiff * i;

            if (mode == 0) {
                x = 0;
            } else {
                y = 0;
            }

            frontStrips[i] = Bitmap.createBitmap(a, x, y, xDiff, yDiff);
            backStrips[i] = Bitmap.createBitmap(b, x, y, xDiff, yDiff);
        }
        cutPage = a;
        cutMode = mode;
    }

    private void clearCache() {
        Bitmap front;
        Bitmap back;

        try {
            // Recycling frees each strip's pixels, and the fresh arrays then make stripsReady
            // false so the next splitBitmaps call cuts again. Any Throwable here is dropped.
            for (int i = 0; i < 5; i++) {
                front = frontStrips[i];
                back = backStrips[i];
                if (front != null && !front.isRecycled()) {
                    front.recycle();
                }

                if (back != null && !back.isRecycled()) {
                    back.recycle();
                }
            }
            frontStrips = new Bitmap[5];
            backStrips = new Bitmap[5];
        } catch (Throwable ignored) {}
    }

    private boolean stripsReady() {
        boolean ready = false;
        Bitmap front;
        Bitmap back;

        for (int i = 0; i < 5; i++) {
            front = frontStrips[i];
            back = backStrips[i];
            // True only if all five pairs are present and unrecycled; the first gap stops the scan
            // with false.
            ready = front != null && !front.isRecycled() && back != null && !back.isRecycled();
            if (!ready) {
                break;
            }
        }
        return ready;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
