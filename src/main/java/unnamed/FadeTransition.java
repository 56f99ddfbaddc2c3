package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FadeTransition extends BasePageEffect {
    public FadeTransition(SceneRenderer renderer) {
        super(renderer);
    }

    @Override
    void drawEffect(Canvas canvas, Matrix baseMatrix, Matrix matrix, Bitmap bitmap, Paint paint, int slot, int frame, int width, int height) {
        // Alpha rises from 40 to 255 over the slot's first 30 frames and falls back over its last
        // 30.
        drawFade(canvas, matrix, bitmap, slot, frame, 40, 255);
    }

    /**
     * 一般是从startAlpha渐变到endAlpha
     *
     * @param canvas     canvas
     * @param matrix     matrix
     * @param bitmap     bitmap
     * @param slot       slot
     * @param frame      frame
     * @param startAlpha startAlpha
     * @param endAlpha   endAlpha
     */
    private void drawFade(Canvas canvas, Matrix matrix, Bitmap bitmap, int slot, int frame, int startAlpha, int endAlpha) {
        /// 判断当前frame在哪个阶段
        int[] bounds = SlotGeometry.slotBounds(slot);
        // 如果 frame 落在 slot 的开始阶段
        if (SlotGeometry.isInSlotStart(slot, frame)) {
            // Alpha goes to the inherited paint field, not drawEffect's paint argument, and stays
            // set after drawing.
            int i = frame - bounds[0];
            // Integer math: 15 frames in gives 40 + 215 * 15 / 30 = 147.
            paint.setAlpha(startAlpha + (endAlpha - startAlpha) * i / 30);
        } else if (SlotGeometry.isInSlotEnd(slot, frame)) {// 如果 frame 落在 slot 的结束阶段
            int start = bounds[1] - 30;
            int i = frame - start;
            paint.setAlpha(endAlpha + (startAlpha - endAlpha) * i / 30);
        } else {
            // Frames between the two phases draw fully opaque.
            paint.setAlpha(255);
        }
        // 绘图，执行基础矩阵变换
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    @Override
    public int getModeCount() {
        return 1;
    }
}
