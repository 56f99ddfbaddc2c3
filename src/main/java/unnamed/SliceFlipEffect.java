/*
 * Flips two bitmaps in five strips over the first 30 frames of a slot. In the first half, each
 * page strip turns from flat to edge-on; in the second half, the matching frame strip turns from
 * edge-on back to flat. drawSlices has splitBitmaps cut both bitmaps into leftSlices and
 * rightSlices and draws every strip with a matrix from applyCameraRotation. Once localFrame
 * reaches 30 it calls clearCache, so the next transition cuts fresh strips. Mode 0 flips
 * horizontal strips about the X axis and mode 1 flips vertical strips about the Y axis.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Splits both pages into slices and flips them apart along either the horizontal or vertical axis.
 */
public class SliceFlipEffect extends BasePageEffect {
    private int mode;
    private final Camera camera;
    /**
     * Strips cut from the page, paired by index with rightSlices from the frame; both arrays are
     * filled and emptied together.
     */
    private Bitmap[] leftSlices;
    private Bitmap[] rightSlices;

    /**
     * Initializes the slice cache and picks a transition axis at random.
     */
    public SliceFlipEffect(SceneRenderer pageSource) {
        super(pageSource);
        this.mode = 0;
        this.camera = new Camera();
        this.leftSlices = new Bitmap[5];
        this.rightSlices = new Bitmap[5];
        randomize();
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode > -1 && mode < 2 ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(2));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        drawSlices(canvas, pageMatrix, frameMatrix, framePaint, frameBitmap, slotIndex, frameIndex, canvasWidth, canvasHeight);
    }

    /**
     * Draws the five slices that make up the incoming page and outgoing frame.
     */
    private void drawSlices(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint framePaint, Bitmap frameBitmap, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        int[] slot = SlotGeometry.slotBounds(slotIndex);
        int localFrame = frameIndex - slot[0];
        // At localFrame 10 the angle is 60, so page strips turn 60 degrees; at localFrame 20 it is
        // 120, so frame strips turn 180 - 120 = 60 degrees.
        float angle = (float) localFrame / 30 * 180f;
        int sliceWidth = canvasWidth / 5, sliceHeight = canvasHeight / 5;

        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            canvas.drawColor(Color.BLACK);
            // Strips are cut only while the cache is empty, so later frames of one transition
            // reuse the pixels from the frame on which they were first cut.
            splitBitmaps(getPageBitmap(slotIndex), frameBitmap, canvasWidth, canvasHeight);

            for (int i = 0; i < 5; ++i) {
                Bitmap pageSlice = this.leftSlices[i];
                Bitmap frameSlice = this.rightSlices[i];

                canvas.save();

                Matrix sliceMatrix = new Matrix();

                if (mode == 0) {
                    if (angle < 90) {
                        applyCameraRotation(angle, sliceMatrix);
                        // Centring the strip on the origin makes the camera turn it about its own
                        // middle; the post translation moves it back and down by i strip heights.
                        sliceMatrix.preTranslate(-pageSlice.getWidth() / 2f, -pageSlice.getHeight() / 2f);
                        sliceMatrix.postTranslate(pageSlice.getWidth() / 2f, pageSlice.getHeight() / 2f + i * sliceHeight);
                        sliceMatrix.postConcat(pageMatrix);

                        canvas.drawBitmap(pageSlice, sliceMatrix, framePaint);
                    } else {
                        applyCameraRotation(180 - angle, sliceMatrix);
                        sliceMatrix.preTranslate(-frameSlice.getWidth() / 2f, -frameSlice.getHeight() / 2f);
                        sliceMatrix.postTranslate(frameSlice.getWidth() / 2f, frameSlice.getHeight() / 2f + i * sliceHeight);
                        sliceMatrix.postConcat(frameMatrix);

                        canvas.drawBitmap(frameSlice, sliceMatrix, framePaint);
                    }
                } else {
                    if (angle < 90) {
                        applyCameraRotation(angle, sliceMatrix);
                        sliceMatrix.preTranslate(-pageSlice.getWidth() / 2f, -pageSlice.getHeight() / 2f);
                        sliceMatrix.postTranslate(pageSlice.getWidth() / 2f + i * sliceWidth, pageSlice.getHeight() / 2f);
                        sliceMatrix.postConcat(pageMatrix);

                        canvas.drawBitmap(pageSlice, sliceMatrix, framePaint);
                    } else {
                        applyCameraRotation(180 - angle, sliceMatrix);
                        sliceMatrix.preTranslate(-frameSlice.getWidth() / 2f, -frameSlice.getHeight() / 2f);
                        sliceMatrix.postTranslate(frameSlice.getWidth() / 2f + i * sliceWidth, frameSlice.getHeight() / 2f);
                        sliceMatrix.postConcat(frameMatrix);

                        canvas.drawBitmap(frameSlice, sliceMatrix, framePaint);
                    }
                }

                canvas.restore();
            }

            // Emptying the cache makes slicesReady false, so the next transition cuts strips from
            // its own bitmaps.
            if (localFrame >= 30) {
                clearCache();
            }
        } else {
            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        }
    }

    /**
     * Uses the Camera helper to rotate one slice around the current axis.
     */
    private void applyCameraRotation(float angle, Matrix matrix) {
        camera.save();

        if (mode == 1) {
            camera.rotateY(angle);
        } else {
            camera.rotateX(angle);
        }

        camera.getMatrix(matrix);
        camera.restore();
    }

    /**
     * Creates cached leftSlice/rightSlice pairs so the slice transition does not resample both bitmaps every frame.
     */
    private void splitBitmaps(Bitmap leftBitmap, Bitmap rightBitmap, int canvasWidth, int canvasHeight) {
        // Bitmap.createBitmap throws when a strip reaches past its source, so both bitmaps must be
        // at least canvas-sized; drawFrame in the base class then draws the raw frame.
        if (!slicesReady() && leftBitmap != null && rightBitmap != null) {
            int sliceWidth = canvasWidth, sliceHeight = canvasHeight;

            // mode 0 cuts full-width horizontal strips, mode 1 full-height vertical strips
            if (mode == 0) {
                sliceHeight = canvasHeight / 5;
            } else {
                sliceWidth = canvasWidth / 5;
            }

            // On a 1000x600 canvas, mode 0 cuts 1000x120 strips at y 0 to 480 and mode 1 cuts
            // 200x600 strips at x 0 to 800; any remainder of the division lies in no strip.
            for (int i = 0; i < 5; ++i) {
                int bitmapX;
                int bitmapY;

                bitmapX = sliceWidth * i;
                bitmapY = 0;

                if (mode == 0) {
                    bitmapX = 0;
                    bitmapY = sliceHeight * i;
                }

                this.leftSlices[i] = Bitmap.createBitmap(leftBitmap, bitmapX, bitmapY, sliceWidth, sliceHeight);
                this.rightSlices[i] = Bitmap.createBitmap(rightBitmap, bitmapX, bitmapY, sliceWidth, sliceHeight);
            }
        }
    }

    /**
     * Drops cached slices once the transition no longer needs this derived data.
     */
    private void clearCache() {
        // Recycling frees each strip's pixels, and the fresh arrays leave no recycled bitmap
        // referenced.
        for (int i = 0; i < 5; ++i) {
            Bitmap page = this.leftSlices[i];
            Bitmap frame = this.rightSlices[i];

            if (page != null && !page.isRecycled()) {
                page.recycle();
            }

            if (frame != null && !frame.isRecycled()) {
                frame.recycle();
            }
        }

        this.leftSlices = new Bitmap[5];
        this.rightSlices = new Bitmap[5];
    }

    /**
     * Reports when the per-slice bitmap cache has been populated for the active page pair.
     */
    private boolean slicesReady() {
        // Ready only when all five pairs exist and none is recycled; the loop stops at the first
        // incomplete pair.
        boolean ready = false;

        for (int i = 0; i < 5; ++i) {
            Bitmap leftSlice = this.leftSlices[i];
            Bitmap rightSlice = this.rightSlices[i];

            ready = leftSlice != null && !leftSlice.isRecycled() && rightSlice != null && !rightSlice.isRecycled();

            if (!ready) break;
        }

        return ready;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
