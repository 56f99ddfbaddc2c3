/*
 * Builds a grid-wipe transition: the current page is drawn, and during a slot's start phase (slot
 * not 0) the slot's page bitmap is overlaid with thin row and column strips cleared. The strips
 * widen with the frame offset until they meet, revealing the page beneath.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MosaicTransition extends BasePageEffect {
    private int tileRows = 20;
    private int tileCols = 20;

    public MosaicTransition(SceneRenderer renderer) {
        super(renderer);
    }

    @Override
    void drawEffect(Canvas canvas,
                    Matrix baseMatrix,
                    Matrix matrix,
                    Bitmap bitmap,
                    Paint paint,
                    int slot,
                    int frame,
                    int width,
                    int height) {
        drawTiles(canvas, baseMatrix, matrix, paint, bitmap, slot, frame);
    }

    private void drawTiles(Canvas can, Matrix mat, Matrix mat2, Paint pnt,
                           Bitmap bmp, int slot, int cur) {
        // 设置当前动画执行到哪里
        int i = cur - SlotGeometry.slotBounds(slot)[0];
        // 绘背景
        can.drawBitmap(bmp, mat2, pnt);
        // 在 slot 开始阶段叠加被方块蒙版擦除的页面
        if (SlotGeometry.isInSlotStart(slot, cur) && slot != 0) {
            // 获取前页
            Bitmap src = getPageBitmap(slot);
            // 生成蒙版
            Bitmap tmp = buildTileMask(src, i, 30);

            // 绘图
            can.drawBitmap(tmp, mat, pnt);
        }
    }

    /**
     * The slot parameter receives the frame offset, and slotMax is 30; strip sizes grow linearly
     * between them.
     */
    private Bitmap buildTileMask(final Bitmap src, int slot, int slotMax) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        // w is the row spacing, taken from the height, and h is the column spacing, taken from the
        // width; both use integer division before conversion.
        float w = srcHeight / tileRows * 1F,
                h = srcWidth / tileCols * 1F;
        int x = (int) (w / (float) slotMax * (float) slot),
                y = (int) (h / (float) slotMax * (float) slot);

        Bitmap bitmap = createBitmap(srcWidth, srcHeight);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // For a 600×400 source at offset 15, w is 20 and h is 30, so x is 10 and y is 15: each
        // loop pass clears a 10-pixel strip every 20 rows and a 15-pixel strip every 30 columns.
        // The loop runs tileRows times and indexes both rows and columns.
        for (int i = 0; i < tileRows; i++) {
            int posv = i * srcHeight;
            canvas.drawRect(0, posv / tileRows, srcWidth, posv / tileRows + x, paint);
            int posh = i * srcWidth;
            canvas.drawRect(posh / tileCols, 0, posh / tileCols + y, srcHeight, paint);
        }
        paint.setXfermode(null);
        return bitmap;
    }

    @Override
    public int getModeCount() {
        return 1;
    }
}
