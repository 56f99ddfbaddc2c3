/*
 * Flips an item in or out by squashing it about its centre along one axis: the scale grows from 0
 * to 1 across the entering window and shrinks from 1 to 0 across the leaving window. Between the
 * windows the bitmap is drawn as given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FlipTransformer extends PageTransformer {

    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        // The axis comes from the item's own transform type rather than the parameter, so one
        // class serves both FLIP_V and FLIP_H.
        drawFlip(canvas, matrix, paint, slice, totalTimePassed, slice.getTransformType());
    }



    private void drawFlip(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem si, int totalTimePassed, TransformType transformType) {
        if (isEntering(totalTimePassed, si)) {  //你正在进入
            drawFlipStep(canvas, si ,matrix, paint, totalTimePassed, transformType, true);
        } else if (isLeaving(totalTimePassed, si)) { //你正在离开
            drawFlipStep(canvas,si,matrix, paint, totalTimePassed, transformType, false);
        } else {
            canvas.drawBitmap(si.getBitmap(), matrix, paint);
        }
    }


    /**
     *
     * @param canvas  画布
     * @param si  图片
     * @param matrix
     * @param paint
     * @param totalTimePassed
     * @param transformType
     * @param isIn 是否正在进入
     */
    private void drawFlipStep(Canvas canvas, AnimatedItem si, Matrix matrix, Paint paint, int totalTimePassed, TransformType transformType, boolean isIn) {

        Bitmap bitmap = si.getBitmap();
        float snapShotWidth = bitmap.getWidth();
        float snapShotHeight = bitmap.getHeight();

        int animDuration = (int)(windowSize *30.0f);

        int startTime = isIn?(int)(si.getStart() * 30): (int)(si.getEnd() * 30) - animDuration;
        //分割的时间片
        int elapsedTime = totalTimePassed - startTime;
        // Clamping keeps the scale within 0 to 1 even if the truncated start time puts the elapsed
        // time slightly outside the window.
        float percent = elapsedTime * 1.0f / animDuration;
        if(percent >1.0f){    percent = 1;       }
        if(percent<0) {      percent = 0;         }

        float focusPercent;

        if(isIn) {
            focusPercent = percent;// 从0->1则放大
        }else {
            focusPercent = 1.0f - percent;// 从1-> 0 则缩小
        }


        matrix.preRotate(0);//让该bitmap初个旋转量
        matrix.preTranslate(0, 0);

        // preScale changes the caller's matrix in place and applies before it, so the fixed point
        // is the bitmap's own middle; any type other than FLIP_V scales horizontally.
        if(transformType == TransformType.FLIP_V) {
            matrix.preScale(1, focusPercent, snapShotWidth/ 2, snapShotHeight / 2);//垂直方向压缩
        }else{
            matrix.preScale(focusPercent, 1, snapShotWidth / 2, snapShotHeight / 2); //水平方向的压缩
        }
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
