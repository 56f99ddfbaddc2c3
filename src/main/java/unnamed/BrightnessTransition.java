package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Draws the current page, then during the slot's start phase overlays the slot's page bitmap
 * brightened (mode 0) or darkened (mode 1) by a colour matrix.
 */
public class BrightnessTransition extends BasePageEffect {
    private int direction = 0;

    public BrightnessTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }

    @Override
    public void setMode(int mode) {
        if (mode > -1 && mode < 2) {
            direction = mode;
        }
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(2));
    }

    @Override
    void drawEffect(Canvas canvas, Matrix baseMatrix, Matrix matrix, Bitmap bitmap, Paint paint, int slot, int frame, int width, int height) {
        drawBrightnessFrame(canvas, baseMatrix, matrix, paint, bitmap, slot, frame, direction == 0);
    }

    /**
     * Gradually brightens (up, mode 0) or darkens (mode 1) the previous page.
     */
    private void drawBrightnessFrame(Canvas canvas, Matrix baseMatrix, Matrix matrix, Paint paint, Bitmap bitmap, int slot, int frame, boolean up) {

        // 先画出底
        canvas.drawBitmap(bitmap, matrix, paint);

        // 如果 frame 落在 slot 的开始阶段
        if (SlotGeometry.isInSlotStart(slot, frame) && slot != 0) {
            // 绘图，获取前页以完成特效
            Bitmap preBitmap = getPageBitmap(slot);
            // Timing uses the bounds of slot - 1, so brightness follows how far frame lies past
            // the start of that slot's last 30 frames.
            drawBrightness(canvas, baseMatrix, preBitmap, slot - 1, frame, up);
        }
    }

    private void drawBrightness(Canvas can, Matrix matrix, Bitmap bitmap, int slot, int cur, boolean up) {
        // 得到此 slot 的帧范围
        int range[] = SlotGeometry.slotBounds(slot);

        // 最后 30 帧的起始位置
        int end = range[1] - 30;

        // The largest change in this range: brighter when up, darker otherwise.
        float max = up ? 200 : -200;
        // 计算出当前 Brightness 的值
        int value = (int) ((float) (cur - end) * 1.0F / (float) (range[1] - end) * max);

        // 生成 ColorMatrix
        ColorMatrix colorMatrix = new ColorMatrix();
        // The fifth column adds value to red, green and blue; alpha is left unchanged.
        float[] colorSrc = new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0};
        colorMatrix.set(colorSrc);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        can.drawBitmap(bitmap, matrix, paint);
        // The filter is cleared so later draws with the paint field are not brightened.
        paint.setColorFilter(null);
    }

    @Override
    public int getModeCount() {
        return 2;
    }
}
