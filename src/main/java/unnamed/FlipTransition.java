/*
 * Builds a page-flip transition: during a slot's start phase (slot not 0) it clears to black and
 * draws a single page rotated by a Camera, so the flip spans 180° over 30 frames. The first 90°
 * turn the slot's page bitmap away edge-on using baseMatrix, and the last 90° turn the current
 * page back from edge-on using matrix. Modes 0 and 1 rotate about the X axis, modes 2 and 3 about
 * the Y axis, and the odd modes turn the opposite way.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class FlipTransition extends BasePageEffect {
    private int direction = 1;
    /**
     * Shared by every frame; rotateCamera saves and restores it so rotations never accumulate
     * between calls.
     */
    private final Camera camera = new Camera();

    public FlipTransition(SceneRenderer renderer) {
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
        drawFlip(canvas, baseMatrix, matrix, paint, bitmap, slot, frame, width, height);
    }

    /**
     * The angle grows 6° per frame from the slot's first frame; offset 10 gives 60°, and offset 15
     * gives 90°, the first frame of the second half.
     */
    private void drawFlip(Canvas can, Matrix mat, Matrix mat2, Paint pnt,
                          Bitmap bmp, int slot, int cur, int width, int height) {

        // 得到此slot的frame范围
        int slotBounds[] = SlotGeometry.slotBounds(slot);

        // 设置翻转的角度
        // y = 180 * （（frame - range0） / 30）
        float degree = (float) (cur - slotBounds[0]) / (float) 30 * 180F;

        // 绘图，执行基础矩阵变换
        if (SlotGeometry.isInSlotStart(slot, cur) && slot != 0) {

            // Only one page is drawn per frame here, so black shows wherever the turned page no
            // longer covers.
            can.drawColor(Color.BLACK);

            // 令canvas保存状态，以便恢复
            can.save();
            // 生成矩阵
            Matrix matrix = new Matrix();
            // 根据翻转的类型，选择摄像机旋转的不同坐标轴
            switch (direction) {
                case 0:
                case 1:
                    // The first half uses the slot's page bitmap, which is centred on width and
                    // height.
                    if (degree < 90F) {// 前面一半
                        float dgr = direction == 1 ? -degree : degree;
                        // 给摄像机设置一个x轴的旋转角度
                        rotateCamera(dgr, matrix);
                        // 设置矩阵的旋转中心
                        matrix.preTranslate(-width / 2F, -height / 2F);
                        // Together these give T(centre)·R·T(−centre), so the rotation pivots on
                        // the page centre instead of its top-left corner, and the base transform
                        // is applied afterwards.
                        matrix.postTranslate(width / 2F, height / 2F);
                        // 再进行矩阵的基础变换
                        matrix.postConcat(mat);
                        // 绘图，获取前页以完成特效
                        can.drawBitmap(getPageBitmap(slot), matrix, pnt);
                    } else {// 后面一半
                        // For 120° in mode 0 the camera turns −60°, and in mode 1 it turns 60°, so
                        // the page rotates back from edge-on toward flat at 180°. The centre here
                        // comes from the bitmap's own size.
                        if (direction == 1) {
                            rotateCamera(180F - degree, matrix);
                        } else {
                            rotateCamera(degree - 180F, matrix);
                        }
                        // 设置矩阵的旋转中心
                        matrix.preTranslate(-bmp.getWidth() / 2F, -bmp.getHeight() / 2F);
                        matrix.postTranslate(bmp.getWidth() / 2F, bmp.getHeight() / 2F);
                        // 再进行矩阵的基础变换
                        matrix.postConcat(mat2);
                        // 绘图，获取后页以完成特效
                        can.drawBitmap(bmp, matrix, pnt);
                    }
                    break;
                case 2:
                case 3:
                default:
                    if (degree < 90F) {// 前面一半
                        float dgr = (direction == 3) ? -degree : degree;
                        // 给摄像机设置一个y轴的旋转角度
                        rotateCamera(dgr, matrix);
                        // 设置矩阵的旋转中心
                        matrix.preTranslate(-width / 2F, -height / 2F);
                        matrix.postTranslate(width / 2F, height / 2F);
                        // 再进行矩阵的基础变换
                        matrix.postConcat(mat);
                        // 绘图，获取前页以完成特效
                        can.drawBitmap(getPageBitmap(slot), matrix, pnt);
                    } else {// 后面一半
                        if (direction == 3) {
                            rotateCamera(180F - degree, matrix);
                        } else {
                            rotateCamera(degree - 180F, matrix);
                        }
                        // 设置矩阵的旋转中心
                        matrix.preTranslate(-bmp.getWidth() / 2F, -bmp.getHeight() / 2F);
                        matrix.postTranslate(bmp.getWidth() / 2F, bmp.getHeight() / 2F);
                        // 再进行矩阵的基础变换
                        matrix.postConcat(mat2);
                        // 绘图，获取后页以完成特效
                        can.drawBitmap(bmp, matrix, pnt);
                    }
                    break;
            }
            // 恢复canvas状态
            can.restore();
        } else {
            // 此 slot 不是我们想要绘图的 slot
            can.drawBitmap(bmp, mat2, pnt);
        }
    }

    /**
     * The axis depends on the current direction, not on the caller.
     */
    private void rotateCamera(float degree, Matrix matrix) {
        camera.save();
        if (direction == 1 || direction == 0) {
            camera.rotateX(degree);
        } else {
            camera.rotateY(degree);
        }
        camera.getMatrix(matrix);
        camera.restore();
    }

    @Override
    public int getModeCount() {
        return 4;
    }
}
