/*
 * Wipes an item in or out from left to right by copying its bitmap and clearing part of the copy
 * with the shared field paint in CLEAR mode; between the windows the original bitmap is drawn as
 * given.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class FlyTransformer extends PageTransformer {


    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        drawFly(canvas,matrix,paint,slice,totalTimePassed);
    }
    private void drawFly(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem si, int totalTimePassed) {
        if(isEntering(totalTimePassed,si)){//你正在进入,从左向右展开
            Bitmap bitmap = createFlyBitmap(si, totalTimePassed, true);
            canvas.drawBitmap(bitmap,matrix,paint);
        }else if(isLeaving(totalTimePassed,si)){//你正在离开,从左向右收缩
            Bitmap bitmap = createFlyBitmap(si,totalTimePassed,false);
            canvas.drawBitmap(bitmap,matrix,paint);
        }else{                                                  //你处于中间的时候,直接绘制
            canvas.drawBitmap(si.getBitmap(),matrix,paint);
        }
    }

    //考虑展入展出
    private Bitmap createFlyBitmap(AnimatedItem item, int totalTimePassed, boolean isIn) {
        Bitmap bitmap = item.getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float animDuration = windowSize * 30.0f;  //每个窗口的时间
        int startTime = isIn?(int)(item.getStart() * 30.0f):(int)(item.getEnd() * 30.0f - animDuration);

        //计算beginning
        int elapseTime = totalTimePassed - startTime;
        float percent = elapseTime * 1.0f / animDuration;

        // leftPos is read only when leaving; entering clears from percent*width to the right edge
        // instead.
        float leftPos = isIn?(bitmapWidth - percent*bitmapWidth):(bitmapWidth * percent);
        Bitmap newBitmap = allocateBitmap(bitmapWidth, bitmapHeight);

        Canvas canvas = new Canvas(newBitmap);

        //先绘制实际位图,再用CLEAR模式擦除部分区域
        canvas.drawBitmap(bitmap, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // With width 200 and percent 0.25, entering keeps 0 to 50 visible, and leaving clears 0 to
        // 50 so the remaining part shrinks toward the right edge.
        if(isIn){ //展入,从左向右展开
            canvas.drawRect(percent * bitmapWidth, 0, bitmapWidth, bitmapHeight, paint);
        }else{   //展出,从左向右收缩
            canvas.drawRect(0, 0, leftPos, bitmapHeight, paint);
        }
        // Removing the mode returns the shared field paint to normal drawing for later calls.
        paint.setXfermode(null);
        return newBitmap;
    }

}
