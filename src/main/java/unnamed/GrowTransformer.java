/*
 * Grows an item in or out by scaling its height about its centre in the caller's matrix during the
 * entering and leaving windows, and draws it unchanged between them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class GrowTransformer extends PageTransformer {
    @Override
    void drawFrame(Canvas canvas, Matrix matrix,  Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        drawGrow(canvas, matrix, paint, slice, totalTimePassed);
    }


    private void drawGrow(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem si, int totalTimePassed){
        if (isEntering(totalTimePassed, si)) {  //你正在进入
            drawGrowStep(canvas, si,matrix ,paint, totalTimePassed, true);
        } else if (isLeaving(totalTimePassed, si)) {  //你正在离开
            drawGrowStep(canvas, si,matrix, paint, totalTimePassed, false);
        } else {
            canvas.drawBitmap(si.getBitmap(),matrix,paint);
        }
    }

    private void drawGrowStep(Canvas canvas, AnimatedItem si,Matrix matrix, Paint paint, int totalTimePassed, boolean isIn) {
        Bitmap bitmap = si.getBitmap();
        // A missing or recycled bitmap draws nothing for that frame.
        if(bitmap == null || bitmap.isRecycled()){return;}
        int snapShotWidth = bitmap.getWidth();
        int snapShotHeight = bitmap.getHeight();

        int animDuration = (int)(windowSize * 30.0f);
        int startTime = isIn?(int)(si.getStart() * 30):(int)(si.getEnd() * 30) - animDuration;
        int elapsedTime = totalTimePassed - startTime;

        // The vertical scale runs from -1 to 1 when entering and from 1 to -1 when leaving: with
        // 30 units, entering at elapsed 0 gives -1 (mirrored), 15 gives 0 and 30 gives 1.
        float percent = isIn?(-1+elapsedTime * 2.0f *1.0f / animDuration):(1+elapsedTime * (-2.0f) * 1.0f / animDuration);


        // The scale comes before the item's matrix, so its centre is the bitmap's own middle.
        matrix.preScale(1, percent, snapShotWidth / 2.0f, snapShotHeight / 2.0f);

        // The caller's matrix keeps this scale after the call, since preScale changed it in place.
        canvas.drawBitmap(bitmap, matrix, paint);

    }
}
