/*
 * Shows a page change by drawing the page bitmap and, over it, the snapshot squeezed into a
 * centred square that grows during the opening part of the slot; outside that part, or for page 0,
 * only the snapshot is drawn. The square is built in an offscreen mask bitmap by drawing a solid
 * rectangle and then the snapshot through SRC_IN.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class ZoomTransition extends BasePageEffect {

    
    public ZoomTransition(SceneRenderer renderer){
        super(renderer);
    }
    
    
    @Override
    void drawEffect(Canvas canvas, Matrix frontPage, Matrix backPage, Bitmap pageSnapshot, Paint paint, int page,
            int totalTimePassed, int width, int height) {
        drawMasked(canvas, frontPage, backPage, paint, pageSnapshot, page, totalTimePassed, width, height);
    }

    

    private void drawMasked(Canvas canvas, Matrix frontPage, Matrix backPage, Paint paint, Bitmap pageSnapshot, int page, int totalTimePassed, int width, int height) {
        if (!SlotGeometry.isInSlotStart(page, totalTimePassed) || page == 0) {
            canvas.drawBitmap(pageSnapshot, backPage, paint);
            return;
        }
        Bitmap currentPage = getPageBitmap(page);
        canvas.drawBitmap(currentPage, frontPage, paint);
        // The mask is drawn after the page bitmap so that it lies on top.
        drawMask(canvas, backPage, paint, pageSnapshot, page, totalTimePassed, width, height);
    }

    private void drawMask(Canvas canvas, Matrix m, Paint paint, Bitmap curPage, int page, int totalTimePassed, int width, int height) {
        int[] bounds = SlotGeometry.slotBounds(page);
        int slotPos = totalTimePassed - bounds[0];
        // The square's side grows by width/30 per unit: with width 300, height 400 and 10 units
        // into the slot, step is 100 and the square spans 100 to 200 across and 150 to 250 down.
        float step = (float) (slotPos * width) / 30;
        
        Bitmap mask = createBitmap(curPage.getWidth(), curPage.getHeight());
        Canvas maskCanvas = new Canvas(mask);
        
        Rect src = new Rect(0,0,curPage.getWidth(),curPage.getHeight());
         
        float left = (width - step) / 2;
        float right = left + step;
        float top = (height - step) / 2;
        float bottom = top + step;
        Rect dst = new Rect((int)left,(int)top,(int)right,(int)bottom);
        //注意：必须先画单色的，作为遮罩，后画带颜色的。
        maskCanvas.drawRect(left, top, right, bottom, paint);

        // 经典用法, 遮罩混合Mode(原理见PorterDuffXfermode的计算法则)
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // SRC_IN keeps the snapshot only where the rectangle was drawn, and mapping src onto dst
        // fits the whole snapshot into the square.
        maskCanvas.drawBitmap(curPage, src, dst, this.paint);

        canvas.drawBitmap(mask, m, paint);
        // The xfermode is cleared because this.paint is shared with the other draws.
        this.paint.setXfermode(null);
    }
    

    @Override
    public int getModeCount() {
        return 1;
    }


}
