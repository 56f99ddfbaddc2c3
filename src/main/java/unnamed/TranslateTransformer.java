package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Slides the item in from one item width (TRANSLATE_X) or height (TRANSLATE_Y) before its place,
 * and out by the same distance past it.
 */
public class TranslateTransformer extends PageTransformer {
    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        if (isEntering(totalTimePassed, slice)) {
            drawTranslateStep(canvas, slice, matrix, paint, totalTimePassed, transformType, true);
        } else if (isLeaving(totalTimePassed, slice)) {
            drawTranslateStep(canvas, slice, matrix, paint, totalTimePassed, transformType, false);
        } else {
            canvas.drawBitmap(slice.getBitmap(), matrix, paint);
        }
    }

    private void drawTranslateStep(Canvas canvas, AnimatedItem si, Matrix matrix, Paint paint, int totalTimePassed, TransformType transformType, boolean isIn) {
        Bitmap bitmap = si.getBitmap();
        float animDuration = windowSize * 30.0f;
        int startTime = isIn ? (int) (si.getStart() * 30.0f) : (int) (si.getEnd() * 30.0f - animDuration);
        float percent = Math.min(1f, Math.max(0f, (totalTimePassed - startTime) / animDuration));
        // Entering runs from -1 to 0 item sizes, leaving from 0 to 1.
        float shift = isIn ? percent - 1f : percent;
        if (transformType == TransformType.TRANSLATE_Y) {
            matrix.preTranslate(0, shift * bitmap.getHeight());
        } else {
            matrix.preTranslate(shift * bitmap.getWidth(), 0);
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
