package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws the incoming page through a petal-shaped mask while keeping the frame underneath.
 * Two modes are available: mode 1 shows the page inside a shrinking petal, mode 0 cuts a growing petal out of it.
 */
public class HeartTransition extends BasePageEffect {
    /**
     * Only 0 and 1 are accepted; 1 shows the page inside a shrinking petal and 0 erases a growing
     * petal from it.
     */
    private int mode = 1;

    /**
     * Creates a petal effect backed by the shared scene renderer.
     */
    public HeartTransition(SceneRenderer pageSource) {
        super(pageSource);
    }

    @Override
    public void setMode(int mode) {
        // Values outside 0..1 are ignored, so the previous mode stays.
        this.mode = mode > -1 && mode < 2 ? mode : this.mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(2));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap frameBitmap, Paint framePaint, int slotIndex, int frameIndex, int canvasWidth, int canvasHeight) {
        // Slot 0 and frames outside the slot start show only the frame.
        if (SlotGeometry.isInSlotStart(slotIndex, frameIndex) && slotIndex != 0) {
            int localFrame = frameIndex - SlotGeometry.slotBounds(slotIndex)[0];

            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
            // Petal progress runs over 30 frames from the slot's first frame.
            canvas.drawBitmap(renderPetal(getPageBitmap(slotIndex), localFrame, 30, canvasWidth, canvasHeight), pageMatrix, framePaint);
        } else {
            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        }
    }

    /**
     * Builds the petal bitmap and applies the selected mode.
     */
    private Bitmap renderPetal(Bitmap pageBitmap, int localFrame, int totalFrames, int canvasWidth, int canvasHeight) {
        Bitmap output = createBitmap(pageBitmap.getWidth(), pageBitmap.getHeight());
        Canvas petalCanvas = new Canvas(output);
        // The petal box is 1.5 times the canvas, so the leaf's outline can reach past the canvas
        // corners. For example, a 1000x600 canvas gives a 1500x900 box, and at localFrame 15
        // progress is 0.5.
        float progress = (float) localFrame / totalFrames, petalW = canvasWidth * 1.5f, petalH = canvasHeight * 1.5f;
        float scaledW = lerp(progress, 0, petalW), scaledH = lerp(progress, 0, petalH);
        Path leafPath;

        if (mode == 1) {
            // Mode 1 runs the size backwards: 1500x900 at progress 0, 750x450 at 0.5, and zero at
            // frame 30, when no page remains.
            scaledW = lerp(progress, petalW, 0);
            scaledH = lerp(progress, petalH, 0);

            leafPath = buildLeafPath(scaledW, scaledH);
        } else {
            leafPath = buildLeafPath(scaledW, scaledH);
        }

        Matrix transform = new Matrix();
        // Centres the box on the canvas; a 1500-wide petal on a 1000-wide canvas shifts by -250.
        transform.setTranslate((canvasWidth - scaledW) / 2, (canvasHeight - scaledH) / 2);
        leafPath.transform(transform);

        if (mode != 0) {
            // The path must be drawn first so that SRC_IN keeps page pixels only where the petal
            // left alpha.
            petalCanvas.drawPath(leafPath, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            petalCanvas.drawBitmap(pageBitmap, 0, 0, paint);
        } else {
            petalCanvas.drawBitmap(pageBitmap, 0, 0, paint);
            // CLEAR erases the petal area from the page already drawn, opening a hole that widens
            // with progress.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            petalCanvas.drawPath(leafPath, paint);
        }

        // paint is a field reused every frame, so the transfer mode is reset before the next draw.
        paint.setXfermode(null);

        return output;
    }

    /**
     * Generates the leaf-shaped path used to mask the incoming page.
     */
    private Path buildLeafPath(float width, float height) {
        // The leaf fills 0..width by 0..height and is mirrored about width/2, with a notch at
        // height/5 and its tip at the bottom centre.
        Path leaf = new Path();

        leaf.moveTo(width / 2, height / 5);
        leaf.cubicTo(width * 5 / 14, 0, 0, height / 15, width / 28, height * 2 / 5);
        leaf.cubicTo(width / 14, height * 2 / 3, width * 3 / 7, height * 5 / 6, width / 2, height);
        leaf.cubicTo(width * 4 / 7, height * 5 / 6, width * 13 / 14, height * 2 / 3, width * 27 / 28, height * 2 / 5);
        leaf.cubicTo(width, height / 15, width * 9 / 14, 0, width / 2, height / 5);
        leaf.close();

        return leaf;
    }

    /**
     * Interpolates between two values for the petal maths used by this class.
     */
    private float lerp(float value, float a, float b) {
        // A value of 0 gives a and 1 gives b; the result is not clamped.
        return a + (b - a) * value;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
