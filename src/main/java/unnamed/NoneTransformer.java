/*
 * Draws each item's bitmap with the given matrix and paint, unaffected by time, and serves as the
 * fallback transformer.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 无转场效果
 */
public class NoneTransformer extends PageTransformer {


    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        canvas.drawBitmap(slice.getBitmap(), matrix, paint);
    }






}
