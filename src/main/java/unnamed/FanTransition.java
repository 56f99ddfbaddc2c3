/*
 * Builds a fan-style transition: while a slot's start phase runs, the current page is drawn
 * through drawWithAlpha with progress i of 30, then for any slot but 0 the slot's page bitmap is
 * laid over it with two fan wedges cleared. The wedges pivot on the midpoint of one page edge and
 * sweep outward along the opposite edge, then down the sides, until they cover the page. Outside
 * the start phase the current page is drawn plainly. The direction picks which edge holds the
 * pivot.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class FanTransition extends BasePageEffect {
    /**
     * Stays 3 until setMode or randomize is called, because the constructor does not randomize.
     */
    private int direction = 3;

    public FanTransition(SceneRenderer renderer) {
        super(renderer);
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
        // The overlay is drawn with baseMatrix, while the page underneath uses matrix.
        if (SlotGeometry.isInSlotStart(slot, frame)) {
            int i = frame - SlotGeometry.slotBounds(slot)[0];
            drawWithAlpha(canvas, bitmap, matrix, i, 30);
            // 在 slot 开始阶段叠加被分割擦除的页面
            if (slot != 0) {
                Bitmap result = buildSplitMask(getPageBitmap(slot), i, 30, width, height);
                canvas.drawBitmap(result, baseMatrix, paint);
            }
        } else {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }


    /**
     * The slot parameter is the frame offset within the start phase, and total is 30. The mask is
     * a copy of src with the path region cleared through the inherited paint.
     */
    private Bitmap buildSplitMask(final Bitmap src, int slot, int total, int width, int height) {
        Bitmap bitmap = createBitmap(src.getWidth(), src.getHeight());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // 计算出当前幕页的位置来
        float position = (float) slot / (float) total;
        // Each total is the distance a wedge tip travels along the perimeter: half the
        // pivot-opposite edge plus the full side edge. startX serves modes 2 and 3 (pivot on a
        // horizontal edge), startY modes 0 and 1, so at position 1 the tips reach the far corners.
        float startX = position * (width / 2F + height);
        float startY = position * (height / 2F + width);
        Path path = new Path();
        // Every case adds two subpaths sharing the pivot line; the first sweeps one way from it
        // and the second the other way. When the tip passes the end of the opposite edge, it turns
        // the corner and runs down the side by the overshoot.
        switch (direction) {
            case 2:
                path.moveTo(width / 2F, 0);
                path.lineTo(width / 2F, height);
                float x = Math.abs(width / 2F - startX);
                if (startX < width / 2F) {
                    //开始动画阶段
                    path.lineTo(x, height);
                } else {
                    //结束动画阶段
                    path.lineTo(0, height);
                    path.lineTo(0, height - x);
                }
                float width2 = Math.abs(width / 2F + startX);
                path.moveTo(width / 2F, 0);
                path.lineTo(width / 2F, height);
                if (startX < width / 2F) {
                    //开始动画阶段
                    path.lineTo(width2, height);
                } else {
                    //结束动画阶段
                    path.lineTo(width, height);
                    path.lineTo(width, height - x);
                }
                break;
            // Pivot at the right-edge midpoint; the tips travel up and down the left edge, then
            // rightward along the top and bottom edges by box.
            case 1:
                path.moveTo(width, height / 2F);
                path.lineTo(0, height / 2F);
                float box = Math.abs(height / 2F - startY);
                if (startY < height / 2F) {
                    //开始动画阶段
                    path.lineTo(0, box);
                } else {
                    //结束动画阶段
                    path.lineTo(0, 0);
                    path.lineTo(box, 0);
                }
                float Height = Math.abs(height / 2F + startY);
                path.moveTo(width, height / 2F);
                path.lineTo(0, height / 2F);
                if (startY < height / 2F) {
                    //开始动画阶段
                    path.lineTo(0, Height);
                } else {
                    //结束动画阶段
                    path.lineTo(0, height);
                    path.lineTo(box, height);
                }
                break;
            case 3:
            default:
                // Pivot at the bottom-centre. For width 200, height 300 and offset 15, startX is
                // 0.5 × 400 = 200, past the half width of 100, so each wedge takes in its top
                // corner and extends 100 down its side.
                path.moveTo(width / 2F, height);
                path.lineTo(width / 2F, 0);
                float bottom = Math.abs(width / 2F - startX);
                if (startX < width / 2F) {
                    //开始动画阶段
                    path.lineTo(bottom, 0);
                } else {
                    //结束动画阶段
                    path.lineTo(0.0F, 0.0F);
                    path.lineTo(0, bottom);
                }
                float Width = Math.abs(width / 2F + startX);
                path.moveTo(width / 2F, height);
                path.lineTo(width / 2F, 0);
                if (startX < width / 2F) {
                    //开始动画阶段
                    path.lineTo(Width, 0.0F);
                } else {
                    //结束动画阶段
                    path.lineTo(width, 0);
                    path.lineTo(width, bottom);
                }
                break;
            // Pivot at the left-edge midpoint; the tips travel along the right edge, then leftward
            // along the top and bottom edges to width − top.
            case 0:
                path.moveTo(0, height / 2F);
                path.lineTo(width, height / 2F);
                float top = Math.abs(height / 2F - startY);
                if (startY < height / 2F) {
                    //开始动画阶段
                    path.lineTo(width, top);
                } else {
                    //结束动画阶段
                    path.lineTo(width, 0);
                    path.lineTo(width - top, 0);
                }
                float Top = Math.abs(height / 2F + startY);
                path.moveTo(0, height / 2F);
                path.lineTo(width, height / 2F);
                if (startY < height / 2F) {
                    //开始动画阶段
                    path.lineTo(width, Top);
                } else {
                    //结束动画阶段
                    path.lineTo(width, height);
                    path.lineTo(width - top, height);
                }
                break;
        }
        canvas.drawPath(path, paint);
        // Cleared so later draws with the shared paint composite normally again.
        paint.setXfermode(null);
        return bitmap;
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
