package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * One start or end unit of an AnimatedItem spans 30 ticks of totalTimePassed.
 */
public abstract class PageTransformer {

    float scaleX = 1;
    float scaleY = 1;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Measured in start/end units, so 1.0 means 30 ticks of entering or leaving.
     */
    float windowSize = 1.0f;             //进出场动画所占的时长比例

    abstract void drawFrame(Canvas canvas,Matrix matrix, Paint paint, AnimatedItem slice,int totalTimePassed, TransformType transformType);

    /**
     * 绘制帧数
     *
     * @param canvas          画布
     * @param matrix          位置变换
     * @param paint           画笔
     * @param slice           动画项
     * @param totalTimePassed 走过
     * @param transformType   类型
     */
    public void transform(Canvas canvas, Matrix matrix,  Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        // Any Throwable from drawFrame is swallowed, so that frame may be left undrawn or partly
        // drawn.
        try {
            drawFrame(canvas,matrix,paint,slice,totalTimePassed, transformType);
        } catch (Throwable e) {
            //ignore...
        }
    }



    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * Tries again after a GC. The third attempt is not guarded, so a lasting failure is thrown to
     * the caller.
     */
    Bitmap allocateBitmap(int w, int h) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        } catch (Throwable e) {
            try {
                System.gc();
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            catch (Throwable ex){
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
        }
        return bitmap;
    }


    /**
     * 是否你正在进入
     *
     * @param totalTimePassed 总时间间隔
     * @param si              AnimatedItem 对于开始
     * @return true 是 否则不进入
     */
    boolean isEntering(int totalTimePassed, AnimatedItem si) {
        // Both ends are inclusive. For example, start 2 with windowSize 1 is entering from tick 60
        // to tick 90.
        return si.getStart() * 30.0f <= totalTimePassed && (si.getStart() + windowSize) * 30.0f>= totalTimePassed;
    }


    /**
     * 是否你正在离开
     *
     * @param totalTimePassed 总时间间隔
     * @param si              items
     * @return true 是
     */
    boolean isLeaving(int totalTimePassed, AnimatedItem si) {
        // Excludes the window's first tick and includes the end tick. Subclasses test isEntering
        // first, so entering wins where the two windows overlap.
        return si.getEnd() * 30.0f >= totalTimePassed && (si.getEnd() -windowSize)*30.0f < totalTimePassed;
    }

    /**
     *为很好的实现动画,需要插值出很多值,
     * 本插值法相当于数学中的计算中的"等差数列"
     * @param t 帧数
     * @param min  开始值
     * @param max  结束值
     * @return   插值结果
     */
    int interpolate(int t, int min, int max) {
        // t is a percentage from 0 to 100 and the arithmetic is integer. For example, t 50 from 0
        // to 255 gives 127, and from 255 to 0 gives 128.
        return min + (max - min) * t / 100;
    }

}
