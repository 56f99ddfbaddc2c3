package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * Bowtie: two triangles, standing on the left and right edges (mode 0) or on the top and bottom
 * edges (mode 1), cut into the outgoing page and widen until their tips cross the far edges.
 */
public class ScaleTransition extends BasePageEffect {
    private int mode = 0;

    public ScaleTransition(SceneRenderer renderer) {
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
        Path bowtie = new Path();
        float cx = width / 2f, cy = height / 2f;
        if (mode == 0) {
            // At progress 1 each tip reaches the opposite edge and the base spans twice the
            // height, so the two triangles together cover the frame.
            float tip = progress * width, half = progress * height;
            bowtie.moveTo(0, cy - half);
            bowtie.lineTo(tip, cy);
            bowtie.lineTo(0, cy + half);
            bowtie.close();
            bowtie.moveTo(width, cy - half);
            bowtie.lineTo(width - tip, cy);
            bowtie.lineTo(width, cy + half);
            bowtie.close();
        } else {
            float tip = progress * height, half = progress * width;
            bowtie.moveTo(cx - half, 0);
            bowtie.lineTo(cx, tip);
            bowtie.lineTo(cx + half, 0);
            bowtie.close();
            bowtie.moveTo(cx - half, height);
            bowtie.lineTo(cx, height - tip);
            bowtie.lineTo(cx + half, height);
            bowtie.close();
        }
        canvas.drawPath(bowtie, paint);
        paint.setXfermode(null);
        return mask;
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
