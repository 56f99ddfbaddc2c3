/*
 * Draws a wipe in which the page is laid over the curtain with a rectangle cut out of it, growing
 * from one corner or, in DIAGONAL mode, from all four corners at once. drawFrame always draws the
 * curtain first. While SlotGeometry.isInSlotStart holds for a nonzero tab, it then overlays the
 * page after createMask has erased the growing region, so the curtain shows through the hole. The
 * mode field picks the corner; the constructor and randomize set it at random.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CornerWipeTransition extends BasePageEffect
{
	private int mode=CornerType.TOP_LEFT;

	public CornerWipeTransition(SceneRenderer t) {
		super(t);
		randomize();
	}

	@Override
	public void setMode(final int m){
		// Accepts 0..4. Any other value keeps the current mode.
		this.mode=m>-1&&m<5?m:mode;
	}
	@Override
	public void randomize(){
		setMode(random.nextInt(5));
	}

	static interface CornerType
	{
		int TOP_LEFT=0;
		int TOP_RIGHT=1;
		int BOTTOM_RIGHT=2;
		int BOTTOM_LEFT=3;
		int DIAGONAL=4;
	}

	@Override
	void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap curtain, Paint paint, int tab, int progress, int width, int height)
	{
		drawFrame(canvas,pageMatrix,frameMatrix,paint,curtain,tab,progress,width,height);
	}

	private void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint paint,Bitmap curtain,int tab, int progress,int width, int height)
	{
		// Offset into the current tab's slot. The mask treats 30 as complete, the point where the
		// cut-out covers the whole page.
		int slotProgress=progress - SlotGeometry.slotBounds(tab)[0];

		canvas.drawBitmap(curtain, frameMatrix, paint);
		if (SlotGeometry.isInSlotStart(tab, progress)&&tab!=0)
		{
			Bitmap page=getPageBitmap(tab);
			Bitmap maskFrame=createMask(page, slotProgress,30,width,height);
			canvas.drawBitmap(maskFrame, pageMatrix, paint);
		}
	}

	@SuppressWarnings("SameParameterValue")
	private Bitmap createMask(Bitmap srcBitmap, int progress, int total, int width, int height)
	{
		int bw=srcBitmap.getWidth();int bh=srcBitmap.getHeight();
		Bitmap maskBitmap=createBitmap(bw,bh);
		Canvas canvas=new Canvas(maskBitmap);
		// The page is copied before CLEAR is set. In the other order, the copy itself would be
		// erased.
		canvas.drawBitmap(srcBitmap, 0,0,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		boolean isDiagonal=this.mode==CornerType.DIAGONAL;
		// DIAGONAL halves each rectangle because four of them grow at once. At full progress each
		// covers one quarter, so together they cover the frame. Example: step 15 of 30 on
		// 1080x1920 gives 540x960 for a single corner, but 270x480 for each of the four.
		float scaleWidth= isDiagonal ?  width * 0.5F : width;
		float scaleHeight= isDiagonal ?  height * 0.5F : height;

		float x=(float)progress/total;
		float cellWidth= scaleWidth * x;
		float cellHeight= scaleHeight * x;

		float left,top;
		switch (this.mode)
		{
			case CornerType.TOP_RIGHT:
				left=width-cellWidth;
				canvas.drawRect(left, 0, left + cellWidth, cellHeight, paint);
				break;
			case CornerType.BOTTOM_RIGHT:
				left=width-cellWidth;
				top=height-cellHeight;
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);
				break;
			case CornerType.BOTTOM_LEFT:
				top=height-cellHeight;
				canvas.drawRect(0, top, cellWidth, top + cellHeight, paint);
				break;
			case CornerType.DIAGONAL:
				canvas.drawRect(0, 0, cellWidth, cellHeight, paint);

				top=height-cellHeight;
				left=width-cellWidth;
				canvas.drawRect(left, top, left + cellWidth, top + cellHeight, paint);

				left=width-cellWidth;
				canvas.drawRect(left, 0, left + cellWidth, cellHeight, paint);

				top=height-cellHeight;
				canvas.drawRect(0, top, cellWidth, top + cellHeight, paint);
				break;
			// Any unknown mode falls through to TOP_LEFT, which grows from the top-left corner.
			default:
			case CornerType.TOP_LEFT:
				canvas.drawRect(0, 0, cellWidth, cellHeight, paint);
				break;
		}
		// paint is the inherited field, so the xfermode must be removed. Otherwise the next mask's
		// page copy would be drawn in CLEAR mode and vanish.
		paint.setXfermode(null);

		return maskBitmap;
	}
	@Override
	public int getModeCount()
	{
		// Equals the number of values setMode accepts.
		return 5;
	}

}
