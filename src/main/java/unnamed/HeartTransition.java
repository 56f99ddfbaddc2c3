package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Draws the incoming page through a heart-shaped mask while keeping the frame underneath.
 * Two modes are available: mode 1 shows the page inside a shrinking heart, mode 0 cuts a growing heart out of it.
 */
public class HeartTransition extends BasePageEffect {
    /**
     * Only 0 and 1 are accepted; 1 shows the page inside a shrinking heart and 0 erases a growing
     * heart from it.
     */
    private int mode = 1;

    /**
     * Creates a heart effect backed by the shared scene renderer.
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
            // Heart progress runs over 30 frames from the slot's first frame.
            canvas.drawBitmap(renderHeart(getPageBitmap(slotIndex), localFrame, 30, canvasWidth, canvasHeight), pageMatrix, framePaint);
        } else {
            canvas.drawBitmap(frameBitmap, frameMatrix, framePaint);
        }
    }

    /**
     * Builds the heart bitmap and applies the selected mode.
     */
    private Bitmap renderHeart(Bitmap pageBitmap, int localFrame, int totalFrames, int canvasWidth, int canvasHeight) {
        Bitmap output = createBitmap(pageBitmap.getWidth(), pageBitmap.getHeight());
        Canvas heartCanvas = new Canvas(output);
        // The heart box is 1.5 times the canvas, so the heart's outline can reach past the canvas
        // corners. For example, a 1000x600 canvas gives a 1500x900 box, and at localFrame 15
        // progress is 0.5.
        float progress = (float) localFrame / totalFrames, heartW = canvasWidth * 1.5f, heartH = canvasHeight * 1.5f;
        float scaledW = lerp(progress, 0, heartW), scaledH = lerp(progress, 0, heartH);
        Path heartPath;

        if (mode == 1) {
            // Mode 1 runs the size backwards: 1500x900 at progress 0, 750x450 at 0.5, and zero at
            // frame 30, when no page remains.
            scaledW = lerp(progress, heartW, 0);
            scaledH = lerp(progress, heartH, 0);

            heartPath = buildHeartPath(scaledW, scaledH);
        } else {
            heartPath = buildHeartPath(scaledW, scaledH);
        }

        Matrix transform = new Matrix();
        // Centres the box on the canvas; a 1500-wide heart on a 1000-wide canvas shifts by -250.
        transform.setTranslate((canvasWidth - scaledW) / 2, (canvasHeight - scaledH) / 2);
        heartPath.transform(transform);

        if (mode != 0) {
            // The path must be drawn first so that SRC_IN keeps page pixels only where the heart
            // left alpha.
            heartCanvas.drawPath(heartPath, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            heartCanvas.drawBitmap(pageBitmap, 0, 0, paint);
        } else {
            heartCanvas.drawBitmap(pageBitmap, 0, 0, paint);
            // CLEAR erases the heart area from the page already drawn, opening a hole that widens
            // with progress.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            heartCanvas.drawPath(heartPath, paint);
        }

        // paint is a field reused every frame, so the transfer mode is reset before the next draw.
        paint.setXfermode(null);

        return output;
    }

    /**
     * Generates the heart-shaped path used to mask the incoming page.
     */
    private Path buildHeartPath(float width, float height) {
        // The heart fills 0..width by 0..height and is mirrored about width/2, with a notch at
        // height/5 and its tip at the bottom centre.
        Path heart = new Path();

        heart.moveTo(width / 2, height / 5);
        heart.cubicTo(width * 5 / 14, 0, 0, height / 15, width / 28, height * 2 / 5);
        heart.cubicTo(width / 14, height * 2 / 3, width * 3 / 7, height * 5 / 6, width / 2, height);
        heart.cubicTo(width * 4 / 7, height * 5 / 6, width * 13 / 14, height * 2 / 3, width * 27 / 28, height * 2 / 5);
        heart.cubicTo(width, height / 15, width * 9 / 14, 0, width / 2, height / 5);
        heart.close();

        return heart;
    }

    /**
     * Interpolates between two values for the heart maths used by this class.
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
