/*
 * Renders the transition as five strips per page that flip one after another. Strip i of the page
 * at stableX turns away while strip i of the incoming bitmap turns in, and each strip starts 30
 * degrees of progress after the one before it. Progress runs over 30 units of scrollX past the
 * slot start. The strips are cut once into cached arrays keyed on page and mode, reused on later
 * frames and recycled at the end. Mode 0 uses rows turning about the vertical axis, and mode 1
 * uses columns turning about the horizontal axis.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class StripFlipTransition extends BasePageEffect {
    private int mode = 1;
    private final Camera camera = new Camera();

    /**
     * Strip i of the page at stableX and of the incoming bitmap; both arrays are filled and
     * emptied together.
     */
    private Bitmap[] frontStrips = new Bitmap[5];
    private Bitmap[] backStrips = new Bitmap[5];
    /** The page and mode the strips were cut from. */
    private Bitmap cutPage;
    private int cutMode;

    public StripFlipTransition(SceneRenderer renderer) {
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
        // 210 is 90 degrees for one strip plus 4 × 30 of stagger, so the last strip reaches 90
        // exactly when deltaOffset hits 30.
        final float flip = (float) deltaOffset / 30 * 210;

        final int stripWidth = width / 5;
        final int stripHeight = height / 5;

        if (!SlotGeometry.isInSlotStart(stableX, scrollX) || stableX == 0) {
            canvas.drawBitmap(bitmap, transformB, paint);
        } else {
            canvas.drawColor(Color.BLACK);
            // Cuts only when the cache holds no strips of this page in this mode, so the pages are
            // sliced once and reused on later frames.
            splitBitmaps(getPageBitmap(stableX), bitmap, width, height);

            for (int i = 0; i < 5; i++) {
                final Bitmap front = frontStrips[i];
                final Bitmap back = backStrips[i];

                // With deltaOffset 15, flip is 105 and the strips get 105, 75, 45, 15 and -15,
                // clamped to 90, 75, 45, 15 and 0, so the first strip has finished and the last
                // has not started.
                float stripFlip = flip - i * 30f;
                float angle = stripFlip;
                if (stripFlip < 0) {
                    angle = 0;
                }
                if (stripFlip > 90) {
                    angle = 90;
                }
                canvas.save();
                Matrix m = new Matrix();

                if (mode == 1) {
                    // s runs from 0 to height as the strip turns from 0 to 90 degrees; at 45
                    // degrees it is half the height.
                    float s = (angle / 90) * height;
                    if (s > height) {
                        s = height;
                    } else if (s < 0) {
                        s = 0;
                    }

                    rotateCamera(-angle, m);

                    m.preTranslate(-front.getWidth() / 2.0f, 0);
                    // The front strip is centred on its column with its top edge at s. The back
                    // strip is placed with its bottom edge there.
                    m.postTranslate(front.getWidth() / 2.0f + (stripWidth * i), s);
                    m.postConcat(transformA);
                    canvas.drawBitmap(front, m, paint);

                    // The back strip starts at 90 degrees, edge-on, and turns flat as the front
                    // one turns away.
                    rotateCamera(90 - angle, m);

                    m.preTranslate(-back.getWidth() / 2.0f, -back.getHeight());
                    m.postTranslate(back.getWidth() / 2.0f + (stripWidth * i), s);

                    m.postConcat(transformB);
                    canvas.drawBitmap(back, m, paint);
                } else {
                    // Row counterpart: s runs from 0 to width, the front strip pivots on its left
                    // edge at x s, and the back strip pivots on its right edge at the same x.
                    float s = (angle / 90) * width;
                    if (s > width) {
                        s = width;
                    } else if (s < 0) {
                        s = 0;
                    }

                    rotateCamera(angle, m);

                    m.preTranslate(0, -front.getHeight() / 2.0f);
                    m.postTranslate(s, front.getHeight() / 2.0f + (stripHeight * i));
                    m.postConcat(transformA);
                    canvas.drawBitmap(front, m, paint);

                    rotateCamera(-90 + angle, m);

                    m.preTranslate(-back.getWidth(), -back.getHeight() / 2.0f);
                    m.postTranslate(s, back.getHeight() / 2.0f + (stripHeight * i));

                    m.postConcat(transformB);
                    canvas.drawBitmap(back, m, paint);
                }
                canvas.restore();
            }

            // At the end of the window the strips are recycled so the next transition cuts fresh
            // ones.
            if (deltaOffset >= 30) {
                clearCache();
            }
        }
    }

    private void rotateCamera(float angle, Matrix out) {
        camera.save();
        // save and restore keep the camera unrotated between calls, and getMatrix overwrites out,
        // so m is reused for both strips.
        if (mode == 0) {
            camera.rotateY(angle);
        } else {
            camera.rotateX(angle);
        }
        camera.getMatrix(out);
        camera.restore();
    }

    /**
     * Strips cut from another page or in another mode, as when a window was left before its end,
     * are cut again.
     */
    private void splitBitmaps(Bitmap a, Bitmap b, int width, int height) {
        if (stripsReady() && a == cutPage && mode == cutMode) {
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
        // Mode 0 cuts full-width rows of height/5 stepped down, and mode 1 cuts full-height
        // columns of width/5 stepped right. Integer division drops any remainder, so width 1082
        // leaves its last 2 columns uncut.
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

        // Recycles each live strip and swaps in empty arrays, which makes stripsReady false until
        // the next cut.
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
    }

    private boolean stripsReady() {
        boolean ready = false;
        Bitmap front;
        Bitmap back;

        for (int i = 0; i < 5; i++) {
            front = frontStrips[i];
            back = backStrips[i];
            // All five pairs must be present and unrecycled; the first gap ends the scan with
            // false.
            ready = front != null && !front.isRecycled() &&
                    back != null && !back.isRecycled();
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
