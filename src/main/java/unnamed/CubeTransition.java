/*
 * Draws a page change as two faces of a turning cube: during the opening part of a page's slot,
 * the snapshot and the page bitmap are each rotated by a Camera and pinned to one shared moving
 * edge, and otherwise only the snapshot is drawn. The orientation, random from the constructor or
 * set through setMode, picks rotation about X or Y and which bitmap takes the first face.
 * rotateFace writes a fresh matrix for each face, which drawCube then offsets and combines with
 * the page matrix.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 
 * 3D翻页
 * 
 */
public class CubeTransition extends BasePageEffect {

    private static final int MODE_DOWN = 0;
    private static final int MODE_UP = 1;
    private static final int MODE_LEFT = 2;
    private static final int MODE_RIGHT = 3;
    private static final int MODE_TOTAL = 4;
    private int orientation = MODE_LEFT;  //默认为左翻页
    
    private final Camera camera = new Camera();
    
    public CubeTransition(SceneRenderer renderer) {
        super(renderer);
        randomize();
    }
    
    
    
    @Override
    public void setMode(int mode) {
        //设置不成功
        if (mode <= -1 || mode >= MODE_TOTAL) {
            // Values outside 0 to 3 leave the current orientation unchanged.
            return;
        }
        orientation = mode;
    }

    @Override
    public void randomize() {
        setMode(random.nextInt(MODE_TOTAL));
    }

    
    @Override
    void drawEffect(Canvas canvas, Matrix frontPage, Matrix backPage, Bitmap pageSnapshot, Paint paint, int page,
            int totalTimePassed, int width, int height) {
         drawCube(canvas, frontPage, backPage, paint, pageSnapshot, page, totalTimePassed, width, height);
    }

    private void drawCube(Canvas canvas, Matrix frontPage, Matrix backPage, Paint paint, Bitmap pageSnapshot, int page,
            int totalTimePassed, int width, int height) {
        int[] bounds = SlotGeometry.slotBounds(page);
        // Progress through the slot over 30 time units: 15 units past bounds[0] gives inter 0.5,
        // so angle 45 and an offset of half the height or width.
        float inter = ((float)(totalTimePassed - bounds[0])) / 30;
        float angle = inter * 90;  //90度
        float trH = height * inter;  //上下翻页
        float trW = width * inter;  //左右翻页
        if (!SlotGeometry.isInSlotStart(page, totalTimePassed) || page == 0) {
            // 非翻页状态, 直接绘制背景图
            canvas.drawBitmap(pageSnapshot, backPage, paint);
            return;
        }
        
        boolean isBg = true;
        
        // 保存画布状态
        canvas.save();
        
        /*
         * 解决思路： 
         * 如同3D立体翻书或翻牌，其实也是能根据3个面来进行组合. 
         *  计算原理借用matrix参数+ camera
         */
        Matrix m = new Matrix();
        int mode = orientation;
        // DOWN and RIGHT run the angle and offset backwards (at inter 0.2: angle 72, offset 0.8 of
        // the size) and put the snapshot on the first face; UP and LEFT keep the forward values
        // with the page bitmap first.
        switch (mode) {
        case MODE_DOWN:
            angle = 90 - angle;
            trH = height - trH;
            break;
        case MODE_UP:
            isBg = false;
            break;
        case MODE_RIGHT:
            angle = 90 - angle; //此处非常关键
            trW = width - trW;
            break;
        default:
            isBg = false;
            break;
        }

        if (mode == MODE_DOWN || mode == MODE_UP) {
            rotateFace(-angle, m);

            // The first face hinges on its top edge, centred horizontally, and that edge moves
            // down to trH; the second face, turned 90 degrees further, is shifted up by its height
            // so its bottom edge meets the same line.
            m.preTranslate(-width / 2.0f, 0);
            m.postTranslate(width / 2.0f, trH);
            m.postConcat(isBg ? backPage : frontPage);
            canvas.drawBitmap(isBg ? pageSnapshot : getPageBitmap(page), m, this.paint); //垂直方向

            rotateFace(90 - angle, m);
            m.preTranslate(-width / 2.0f, -height);
            m.postTranslate(width / 2.0f, trH);
            m.postConcat(isBg ? frontPage : backPage);
            canvas.drawBitmap(isBg ? getPageBitmap(page) : pageSnapshot, m, this.paint); //垂直方向
        } else {
            // Horizontal faces share a vertical edge at trW: the first is pinned by its left edge
            // and the second, turned 90 degrees less, by its right edge.
            rotateFace(angle, m);

            m.preTranslate(0, -height / 2.0f);
            m.postTranslate(trW, height / 2.0f);
            m.postConcat(isBg ?backPage :frontPage);
            canvas.drawBitmap(isBg ?pageSnapshot :getPageBitmap(page), m, this.paint);

            rotateFace(angle - 90, m);

            m.preTranslate(-width, -height / 2.0f);
            m.postTranslate(trW, height / 2.0f);
            m.postConcat(isBg ?frontPage :backPage );
            canvas.drawBitmap(isBg ?getPageBitmap(page) : pageSnapshot, m, this.paint);
        }

        canvas.restore();
    }
    
    
    private void rotateFace(float angle, Matrix m) {
        // save and restore keep one rotation from piling onto the next call, and getMatrix
        // overwrites m, so drawCube can reuse one matrix for both faces.
        camera.save();
        //MODE_DOWN, MODE_UP 为上下翻转, 因此用rotateX, 否则用rotateY
        if (orientation == MODE_DOWN || orientation == MODE_UP) {
            camera.rotateX(angle);
        } else {
            camera.rotateY(angle);
        }
        camera.getMatrix(m);
        camera.restore();
    }


    @Override
    public int getModeCount() {
        return 4;
    }
    
    
}
