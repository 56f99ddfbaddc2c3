/*
 * Draws one frame of a transition in which the curtain bitmap shows through a circle that grows
 * from one of eight anchor points, at corners or edge midpoints, over the page bitmap. drawEffect
 * passes straight to drawFrame. While SlotGeometry.isInSlotStart holds for a nonzero tab,
 * drawFrame draws the page and then a mask from createMask. createMask paints a filled circle and
 * keeps only the curtain pixels inside it. The anchor comes from the mode field, which the
 * constructor and randomize set at random.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class CircleTransition extends BasePageEffect
{
	/**
	 * Anchor index, which setMode keeps in 0..7. The constructor's randomize call sets it again
	 * straight away.
	 */
	private int mode=CircleType.LEFT_BOTTOM;
	
	public CircleTransition(SceneRenderer t) {
		super(t);
		randomize();
	}

	@Override
	public void setMode(final int m){
		// Out-of-range values, negatives included, leave the current mode unchanged instead of
		// throwing.
		this.mode=m>-1&&m<8?m:mode;
	}
	@Override
	public void randomize()
	{
		setMode(random.nextInt(8));
	}

	// 8 mode in total
	static interface CircleType
	{
		int LEFT_TOP=0;
		int TOP_CENTER=4;
		int RIGHT_TOP=1;
		int LEFT_BOTTOM=3;
		int BOTTOM_CENTER=6;
		int RIGHT_BOTTOM=2;
		int CENTER_LEFT=7;
		int CENTER_RIGHT=5;
	}

	@Override
	void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap curtain, Paint paint, int tab, int progress, int width, int height)
	{
		drawFrame(canvas,pageMatrix,frameMatrix,paint,curtain,tab,progress,width,height);
	}

	private void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint paint,Bitmap curtain,int tab, int progress,int width, int height)
	{
		// Only while SlotGeometry.isInSlotStart holds and tab is not 0; otherwise the curtain is
		// drawn alone.
		if (SlotGeometry.isInSlotStart(tab, progress)&&tab!=0)
		{
			// Frames counted from the start of this tab's slot. createMask treats 30 as the full
			// sweep, so the radius reaches its maximum at slotProgress 30.
			int slotProgress=progress - SlotGeometry.slotBounds(tab)[0];

			Bitmap page=getPageBitmap(tab);
			canvas.drawBitmap(page, pageMatrix, paint);
			Bitmap maskFrame=createMask(curtain, slotProgress,30,width,height);
			canvas.drawBitmap(maskFrame, frameMatrix, paint);
		}
		else
		{
			canvas.drawBitmap(curtain, frameMatrix, paint);
		}
	}

	@SuppressWarnings("SameParameterValue")
	private Bitmap createMask(Bitmap srcBitmap,int step,int total,int width,int height)
	{
		int bw=srcBitmap.getWidth();int bh=srcBitmap.getHeight();
		Bitmap maskBitmap=createBitmap(bw,bh);

		Canvas canvas=new Canvas(maskBitmap);
		// At step == total the radius reaches the longer side times sqrt(2), the far corner's
		// distance or more. Example: step 15 of 30, 1080x1920 gives 15*2715.3/30, about 1358.
		float radius=step*(float)(Math.max(width, height)*Math.sqrt(2))/total;

		switch (mode)
		{
			case CircleType.LEFT_TOP:
				canvas.drawCircle(0, 0, radius, paint);
				break;
			case CircleType.TOP_CENTER:
				canvas.drawCircle(width / 2f, 0, radius, paint);
				break;
			case CircleType.RIGHT_TOP:
				canvas.drawCircle(width, 0, radius, paint);
				break;
			// default shares LEFT_BOTTOM's branch. setMode keeps mode within 0..7, and each of
			// those values has its own case.
			default:
			case CircleType.LEFT_BOTTOM:
				canvas.drawCircle(0, height, radius, paint);
				break;
			case CircleType.BOTTOM_CENTER:
				canvas.drawCircle(width / 2f, height, radius, paint);
				break;
			case CircleType.RIGHT_BOTTOM:
				canvas.drawCircle(width, height, radius, paint);
				break;
			case CircleType.CENTER_LEFT:
				canvas.drawCircle(0, height / 2f, radius, paint);
				break;
			case CircleType.CENTER_RIGHT:
				canvas.drawCircle(width, height / 2f, radius, paint);
				break;
		}
		// SRC_IN keeps curtain pixels only where the circle already covers the mask, so the result
		// takes its shape from the circle and its colors from the curtain.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcBitmap, 0,0,paint);
		// paint here is the inherited field, not drawFrame's parameter. Removing the xfermode
		// makes the next mask's circle draw normally again.
		paint.setXfermode(null);

		return maskBitmap;
	}

	@Override
	public int getModeCount()
	{
		// Matches the eight values that setMode accepts and randomize draws from.
		return 8;
	}

}
