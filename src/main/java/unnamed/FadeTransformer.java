/*
 * Fades an item in or out by setting the alpha of the shared field paint from the elapsed share of
 * the entering or leaving window, and draws it with the caller's paint between the windows.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 渐变转换器
 */
public class FadeTransformer extends PageTransformer {

    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        drawPage(canvas, matrix, paint, slice, totalTimePassed);
    }

    private void drawPage(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem si, int totalTimePassed) {
        if (isEntering(totalTimePassed, si)) {  //你正在进入
            drawFadeFrame(canvas,matrix,si,totalTimePassed,true);
        } else if (isLeaving(totalTimePassed, si)) { //你正在离开
            drawFadeFrame(canvas,matrix,si,totalTimePassed,false);
        }else{ //处于中间的时候
            canvas.drawBitmap(si.getBitmap(), matrix, paint);
        }
    }
    private void drawFadeFrame(Canvas canvas, Matrix matrix,AnimatedItem si,int totalTimePassed, boolean isIn) {

        float animDuration = windowSize*30.0f;

        int startTime = isIn?(int)(si.getStart() * 30) :(int)(si.getEnd()* 30 - animDuration);

        int elapsedTime = totalTimePassed - startTime;
        //计算可用时间的百分比
        float percent = elapsedTime / animDuration;
        // Progress becomes an integer percentage for interpolate: 15 of 30 units gives 50, so
        // alpha 127 when entering and 128 when leaving, from integer division.
        float valuePercent = percent * 100;

        int iAlpha = isIn?interpolate((int) valuePercent, 0, 255):interpolate((int) valuePercent, 255, 0);
        // This is the field paint, not the parameter, so the caller's paint keeps its alpha.
        paint.setAlpha(iAlpha);
        canvas.drawBitmap(si.getBitmap(),matrix,paint);

    }
}
