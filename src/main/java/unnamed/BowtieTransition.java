package unnamed;

import android.graphics.Canvas;
import android.graphics.Path;

/**
 * Bowtie: two triangles, standing on the left and right edges (mode 0) or on the top and bottom
 * edges (mode 1), cut into the outgoing page and widen until their tips cross the far edges.
 */
public class BowtieTransition extends MaskTransition {

    public BowtieTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    void clearMask(Canvas canvas, float progress, int width, int height) {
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
    }
}
