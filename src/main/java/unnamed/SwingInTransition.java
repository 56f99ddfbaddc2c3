/*
 * Draws the incoming page each frame. Within the start window of any slot but 0, a Camera rotation
 * turns the page about X (directions 0 and 1) or Y (2 and 3) while its hinge edge slides across
 * the canvas; otherwise the page is drawn with the given matrix alone. randomize picks the
 * direction through setMode, and drawCube and rotateCamera both branch on that shared field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Rotates the current page in like a cube face over 30 frames: it turns from 90 to 0 degrees about
 * one edge while that edge slides across the canvas.
 */
public class SwingInTransition extends BasePageEffect {
    /**
     * The constructor's randomize replaces this start value.
     */
    private int direction = 1;
    private final Camera camera = new Camera();

    public SwingInTransition(SceneRenderer renderer) {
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
        drawCube(canvas, baseMatrix, matrix, paint, bitmap, slot, frame, width, height);
    }

    private void drawCube(Canvas can, Matrix mat, Matrix mat2, Paint pnt,
                          Bitmap bmp, int slot, int cur, int width, int height) {

        // 得到此slot的frame范围
        int slotBounds[] = SlotGeometry.slotBounds(slot);

        // 设置旋转的角度
        // y = 90 * （（frame - range0） / 30）
        float degree = (float) (cur - slotBounds[0]) / (float) 30 * 90F;
        // Both offsets grow linearly over 30 frames; 15 frames into the slot on a 720x1280 canvas,
        // degree is 45, offsetX is 360 and offsetZ is 640.
        float offsetZ = (float) (cur - slotBounds[0]) / (float) 30 * height;
        float offsetX = (float) (cur - slotBounds[0]) / (float) 30 * width;

        // 绘图，执行基础矩阵变换
        if (SlotGeometry.isInSlotStart(slot, cur) && slot != 0) {

            // 令canvas保存状态，以便恢复
            can.save();
            // 生成矩阵
            Matrix matrix = new Matrix();

            // 根据翻转的类型，选择摄像机旋转的不同坐标轴
            switch (direction) {
                case 0:
                // Direction 1 hinges on the bottom edge, which moves down from y = 0 while the
                // angle falls from 90 to 0; direction 0 hinges on the top edge, which rises from
                // height while the angle goes from -90 to 0.
                case 1:
                    // 针对XZ轴的变换需采用的逻辑
                    float dgr = (direction == 1) ? 90F - degree : degree - 90F;
                    // 给摄像机设置一个x轴的旋转角度
                    rotateCamera(dgr, matrix);
                    // 设置矩阵的旋转中心
                    matrix.preTranslate(-width / 2F, (direction == 1) ? -height : 0F);
                    // At frame 30 the angle is 0 and the hinge reaches its side of the canvas, so
                    // the page lands exactly where mat2 alone puts it.
                    matrix.postTranslate(width / 2F, (direction == 1) ? offsetZ : height - offsetZ);
                    // 再进行矩阵的基础变换
                    matrix.postConcat(mat2);
                    // 绘图，获取后页以完成特效
                    can.drawBitmap(bmp, matrix, pnt);
                    break;

                case 2:
                case 3:
                default:
                    // 针对Y轴的变换需采用的逻辑
                    dgr = (direction == 2) ? degree - 90F : 90F - degree;
                    // 给摄像机设置一个y轴的旋转角度
                    rotateCamera(dgr, matrix);
                    // 设置矩阵的旋转中心
                    matrix.preTranslate((direction == 2) ? -width : 0F, -height / 2F);
                    // Direction 2 hinges on the right edge, which moves right from x = 0 as the
                    // angle goes from -90 to 0; direction 3 hinges on the left edge, which moves
                    // left from width as the angle falls from 90 to 0.
                    matrix.postTranslate((direction == 2) ? offsetX : width - offsetX, height / 2F);
                    // 再进行矩阵的基础变换
                    matrix.postConcat(mat2);
                    // 绘图，获取后页以完成特效
                    can.drawBitmap(bmp, matrix, pnt);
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
     * save and restore keep the camera's rotation from accumulating across frames.
     */
    private void rotateCamera(float degree, Matrix matrix) {
        camera.save();
        // Must split directions the same way drawCube's switch does, or a page turns about the
        // wrong axis for its hinge.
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
