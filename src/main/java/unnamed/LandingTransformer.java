/*
 * Lands an item by fading it in while shrinking it from 1.2 times its size to full size, and the
 * reverse while leaving; between the windows it is drawn unchanged. Each animated frame builds a
 * resized copy of the bitmap and draws it with the caller's paint at a temporary alpha.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class LandingTransformer extends PageTransformer {
    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        drawLanding(canvas, matrix, paint, slice, totalTimePassed);
    }


    private void drawLanding(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem si, int totalTimePassed) {
        if (isEntering(totalTimePassed, si)) {  //你正在进入
            drawLandingStep(canvas, si ,matrix, paint, totalTimePassed, true);
        } else if (isLeaving(totalTimePassed, si)) {  //你正在离开
            drawLandingStep(canvas,si,matrix, paint, totalTimePassed, false);
        } else {
            canvas.drawBitmap(si.getBitmap(), matrix, paint);
        }

    }


    private void drawLandingStep(Canvas canvas, AnimatedItem si, Matrix matrix, Paint paint, int totalTimePassed, boolean isIn) {
        Bitmap bitmap = si.getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int snapShotWidth = bitmap.getWidth();
        int snapShotHeight = bitmap.getHeight();

        int animDuration = (int)(windowSize * 30.0f);
        int startTime = isIn ? (int)((si.getStart() * 30)) : (int)(si.getEnd() * 30) - animDuration;
        float elapsedTime = totalTimePassed - startTime;

        float percent = elapsedTime * 1.0f / animDuration;

        // 进入时渐显, 离开时渐隐
        int wantedAlpha = isIn ? (int) (percent * 255) : 255 - (int) (percent * 255);
        int originalAlpha = paint.getAlpha();        // 保存, 仅用于该瞬间

        paint.setAlpha(wantedAlpha);


        // 进入时由1.2倍缩小到1倍, 离开时由1倍放大到1.2倍
        float startScale = 1f;
        float targetScale = 1.2f;
        if (isIn) {
            startScale = 1.2f;
            targetScale = 1f;
        }

        // Linear from startScale to targetScale: entering, 15 of 30 units gives 1.2 - 0.1 = 1.1,
        // so a bitmap 100 pixels wide is drawn 110 pixels wide.
        float mScale = startScale + elapsedTime * (targetScale - startScale) / animDuration;

        // Resizing the bitmap rather than the matrix keeps the matrix origin fixed, so the extra
        // size extends right and down from the placed corner.
        Bitmap dstBmp = Bitmap.createScaledBitmap(bitmap, (int) (snapShotWidth * mScale), (int) (snapShotHeight * mScale), true);

        canvas.drawBitmap(dstBmp, matrix, paint);

        paint.setAlpha(originalAlpha);//之前保存, 此处赋值回来
    }
}
