/*
 * Builds a two-page wipe transition: the current page is drawn in full, and during a slot's start
 * phase the slot's page bitmap is drawn over it with a growing region cleared, so the page beneath
 * shows through. The clearing happens in an off-screen copy made by buildWipeMask, whose shape
 * depends on the direction chosen by setMode or randomize (four modes). The inherited paint field
 * is switched to CLEAR only for that copy and reset before the method returns.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ExpandTransition extends BasePageEffect {
    private int direction = 0;

    public ExpandTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        if (mode > -1 && mode < 4) {
            direction = mode;
        }
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(4));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix baseMatrix, Matrix matrix, Bitmap bitmap, Paint paint, int slot, int frame, int width, int height) {
        drawWipe(canvas, baseMatrix, matrix, paint, bitmap, slot, frame, width, height);
    }

    /**
     * Always paints the current page first; for slot 0, or outside the start phase, nothing covers
     * it. The mask progress is the frame offset i from the slot's first frame, out of 30.
     */
    private void drawWipe(Canvas can, Matrix mat, Matrix mat2, Paint pnt,
                          Bitmap bmp, int slot, int cur, int width, int height) {
        // 设置当前动画执行到哪里
        int i = cur - SlotGeometry.slotBounds(slot)[0];
        // 绘背景
        can.drawBitmap(bmp, mat2, pnt);
        // 在 slot 开始阶段叠加被擦除后的页面
        if (SlotGeometry.isInSlotStart(slot, cur) && slot != 0) {
            Bitmap tmp = buildWipeMask(getPageBitmap(slot), i, 30, width, height);
            can.drawBitmap(tmp, mat, pnt);
        }
    }

    /**
     * The slot parameter receives the frame offset, so position runs from 0 (nothing cleared)
     * toward 1 as the start phase advances.
     */
    private Bitmap buildWipeMask(final Bitmap src, int slot, int total, int width, int height) {
        Bitmap bitmap = createBitmap(src.getWidth(), src.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 计算出当前幕页的位置来
        float position = (float) slot / (float) total;

        // 根据宽、高、动画方向计算出在canvas中需要绘制的区域
        float startX = position * width;
        float startY = position * height;
        float right = width - startX;
        float bottom = height - startY;

        // For width 300, height 200 and offset 15, position is 0.5, startX 150 and startY 100.
        switch (direction) {
            case 1:
                // 从中间向上下展开的横条
                float top = bottom / 2;
                canvas.drawRect(0, top, width, top + startY, paint);
                break;
            case 2:
                // 斜向条带
                Path path2 = new Path();
                // Clears a band around the diagonal from the top-left to the bottom-right corner,
                // reaching startY above and below it at both side edges.
                path2.moveTo(0, -startY);
                path2.lineTo(0, startY);
                path2.lineTo(width, height + startY);
                path2.lineTo(width, bottom);
                canvas.drawPath(path2, paint);
                break;
            case 3:
                // 反方向的斜向条带
                Path path3 = new Path();
                path3.moveTo(width, -startY);
                path3.lineTo(width, startY);
                path3.lineTo(0.0F, height + startY);
                path3.lineTo(0.0F, bottom);
                canvas.drawPath(path3, paint);
                break;
            // With the numbers above, left is 75 and the cleared column spans x 75 to 225, centred
            // on the page.
            case 0:
            default:
                // 从中间向左右展开的竖条
                float left = right / 2;
                canvas.drawRect(left, 0, left + startX, height, paint);
        }
        // Resetting the xfermode keeps the shared paint from clearing pixels in later draws.
        paint.setXfermode(null);
        return bitmap;
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
