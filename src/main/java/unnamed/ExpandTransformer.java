/*
 * Reveals or hides an item by erasing a centred vertical band from a copy of its bitmap during the
 * entering and leaving windows, and draws the bitmap unchanged between them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ExpandTransformer extends PageTransformer {
    @Override
    void drawFrame(Canvas canvas,Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        if (isEntering(totalTimePassed, slice)) {
            Bitmap newBitmap = createExpandBitmap(slice, totalTimePassed, true);
            canvas.drawBitmap(newBitmap, matrix, paint);
        } else if (isLeaving(totalTimePassed,slice)) {
            Bitmap newBitmap = createExpandBitmap(slice, totalTimePassed, false);
            canvas.drawBitmap(newBitmap,matrix,paint);
        }else{
            canvas.drawBitmap(slice.getBitmap(),matrix,paint);
        }
    }


    private Bitmap createExpandBitmap(AnimatedItem item, int time, boolean isIn){
        Bitmap bitmap = item.getBitmap();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        float animDuration = windowSize*30.0f;  //每个窗口的时长

        // A leaving window starts windowSize*30 units before the scaled end time, so elapsed time
        // counts from the start of whichever window applies.
        int startTime = isIn?(int)(item.getStart()*30.00f):(int)(item.getEnd()*30.00f -animDuration);

        Bitmap newBitmap = allocateBitmap(bitmapWidth, bitmapHeight);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap,0,0,paint);

        // paint here is the shared field; CLEAR makes the rectangles below transparent, and the
        // reset afterwards removes the mode before the field is used again.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));


        //根据时间比进行计算
        float clearWidth = (time - startTime) * 1.0f / animDuration * bitmapWidth;
        float spaceWidth = bitmapWidth - clearWidth;
        // With width 100 halfway through, entering clears 25 to 75 so the sides show and close
        // inward, while leaving clears the same band, which then widens outward.
        if (isIn){//展入,则从两边逐步向中间显现
            float halfSpaceWidth = clearWidth / 2.0f;
            canvas.drawRect(halfSpaceWidth, 0, bitmapWidth - halfSpaceWidth, bitmapHeight, paint);
        }else{  //展出,则从中间向两边消失
            float halfSpaceWidth = spaceWidth / 2.0f;
            canvas.drawRect(halfSpaceWidth, 0, halfSpaceWidth + clearWidth, bitmapHeight, paint);
        }

        paint.reset();
        return newBitmap;
    }
}
