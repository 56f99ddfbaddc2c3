/*
 * Wipes an item in or out in seven horizontal bars: a copy of its bitmap has a band cleared at the
 * top of each equal-height row, shrinking while entering and growing while leaving. Outside those
 * windows the bitmap is drawn as given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class RandomBarTransformer extends PageTransformer {
    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        drawRandomBar(canvas, slice, matrix, paint, totalTimePassed);
    }


    private void drawRandomBar(Canvas canvas, AnimatedItem si, Matrix matrix, Paint paint, int totalTimePassed) {
        if (isEntering(totalTimePassed, si)) {
            drawRandomBarStep(canvas, si, matrix, paint, totalTimePassed, true);
        } else if (isLeaving(totalTimePassed,si)) {
            drawRandomBarStep(canvas, si, matrix, paint, totalTimePassed, false);
        } else {
            canvas.drawBitmap(si.getBitmap(), matrix, paint);
        }
    }

    private void drawRandomBarStep(Canvas canvas, AnimatedItem si, Matrix matrix, Paint paint, int totalTimePassed, boolean isIn) {
        int animDuration = (int) (windowSize * 30);
        int startTime = isIn ? (int)(si.getStart() * 30.0f) : (int)(si.getEnd() * 30.0f) - animDuration;

        int elapsedTime = totalTimePassed - startTime;

        // The row count is fixed at seven here, and each call allocates a new bitmap.
        Bitmap dest = createBarBitmap(si.getBitmap(), elapsedTime , animDuration, 7, isIn);
        canvas.drawBitmap(dest,matrix,paint);
    }

    private Bitmap createBarBitmap(Bitmap bitmap, int elapsedTime, int animDuration, int rows, boolean isIn) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float resultHeight = height * 1.0f / rows; //每一排的高度
        // Cleared height per row: with height 700 and 30 units, each row is 100 pixels and 15
        // elapsed units clear 50; entering inverts this so the band shrinks from 100 to 0.
        int movePixels = (int) (resultHeight / animDuration * elapsedTime); //每排擦除的像素
        if (isIn) {
            movePixels = (int) (resultHeight - movePixels);
        }

        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        // paint is the shared field here, and its mode is removed again before returning.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        for (int y = 0; y < rows; ++y) { //分成等分的排,在每排顶部擦除一段
            // Row tops are rounded down by integer division, so for height 701 they fall at 0,
            // 100, up to 600.
            int top = y * height / rows;
            canvas.drawRect(0, top, width, top + movePixels, paint);
        }
        paint.setXfermode(null);
        return target;
    }
}
