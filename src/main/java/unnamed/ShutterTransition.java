/*
 * Draws a shutter wipe: the page is laid over the curtain with a full-width or full-height band
 * erased from one edge, so the curtain is uncovered as the band grows. drawFrame draws the
 * curtain, then adds the masked page while SlotGeometry.isInSlotStart holds for a nonzero tab.
 * createMask copies the page, clears the band, and may draw a line along the band's moving edge.
 * randomize, which the constructor calls, picks both the edge and whether that line appears.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class ShutterTransition extends BasePageEffect
{
	private int mode=ShutterType.HORIZONTAL_LEFT_TO_RIGHT;
	/**
	 * Chosen by randomize independently of mode. When false, drawSeparator draws nothing.
	 */
	private boolean withLine;

	public ShutterTransition(SceneRenderer t) {
		super(t);
		randomize();
	}

	@Override
	public void setMode(final int m){
		this.mode=m>-1&&m<4?m:mode;
	}
	@Override
	public void randomize()
	{
		setMode(random.nextInt(4));
		withLine=random.nextBoolean();
	}

	// 4 mode in total
	static interface ShutterType
	{
		int HORIZONTAL_LEFT_TO_RIGHT=0;
		int HORIZONTAL_RIGHT_TO_LEFT=1;
		int VERTICAL_TOP_TO_BOTTOM=2;
		int VERTICAL_BOTTOM_TO_TOP=3;
	}

	@Override
	void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap curtain, Paint paint, int tab, int progress, int width, int height)
	{
		drawFrame(canvas,pageMatrix,frameMatrix,paint,curtain,tab,progress,width,height);
	}

	private void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint paint,Bitmap curtain,int tab, int progress,int width, int height)
	{
		// Offset into this tab's slot, measured against the fixed total of 30 passed to
		// createMask.
		int slotProgress=progress - SlotGeometry.slotBounds(tab)[0];

		canvas.drawBitmap(curtain, frameMatrix, paint);

		if (tab!=0 && SlotGeometry.isInSlotStart(tab, progress))
		{
			Bitmap page=getPageBitmap(tab);
			Bitmap maskFrame=createMask(page, slotProgress,30,width,height);
			canvas.drawBitmap(maskFrame, pageMatrix, paint);
		}
	}

	@SuppressWarnings("SameParameterValue")
	private Bitmap createMask(Bitmap srcBitmap, int step, int total, int width, int height)
	{
		int bw=srcBitmap.getWidth();int bh=srcBitmap.getHeight();
		Bitmap maskBitmap=createBitmap(bw,bh);

		Canvas canvas=new Canvas(maskBitmap);
		canvas.drawBitmap(srcBitmap, 0,0,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Fraction of the sweep. Example: step 10 of 30 on a 1080-wide frame gives 0.333 and a
		// 360-pixel band, so right-to-left clears from x 720 to 1080.
		float progress=(float)step/total;
		float cellWidth= width * progress;
		float cellHeight= height * progress;

		float left,top;
		switch (mode)
		{
			case ShutterType.HORIZONTAL_RIGHT_TO_LEFT:
				left=width-cellWidth;
				canvas.drawRect(left, 0, left + cellWidth, height, paint);
				// The separator lies on the band's inner edge, the boundary between the erased and
				// the kept page.
				drawSeparator(canvas, left,0, left,height);
				break;
			case ShutterType.VERTICAL_TOP_TO_BOTTOM:
				top=0;
				canvas.drawRect(0, top, width, cellHeight, paint);
				drawSeparator(canvas, 0,cellHeight, width,cellHeight);
				break;
			case ShutterType.VERTICAL_BOTTOM_TO_TOP:
				top=height-cellHeight;
				canvas.drawRect(0, top, width, top + cellHeight, paint);
				drawSeparator(canvas, 0,top, width,top);
				break;
			// Any unknown mode falls through to HORIZONTAL_LEFT_TO_RIGHT, which grows from the left edge.
			default:
			case ShutterType.HORIZONTAL_LEFT_TO_RIGHT:
				left=0;
				canvas.drawRect(left, 0, left + cellWidth, height, paint);
				drawSeparator(canvas, cellWidth,0, cellWidth,height);
				break;
		}
		// Restoring the inherited paint matters because the next createMask copies the page with
		// it.
		paint.setXfermode(null);

		return maskBitmap;
	}
	private void drawSeparator(Canvas canvas, float sx, float sy, float ex, float ey)
	{
		if(withLine)
		{
			float lineWidth=DisplayUnits.dpToPx(6.0F, Resources.getSystem().getDisplayMetrics());

			// A fresh Paint with no xfermode, so the line is painted onto the mask. The shared
			// paint is still in CLEAR mode at this point and would erase instead.
			Paint linePaint=new Paint();
			linePaint.setStrokeWidth(lineWidth);
			linePaint.setColor(0xF0FFFFFF);

			canvas.drawLine(sx,sy,ex,ey,linePaint);
		}
	}

	@Override
	public int getModeCount()
	{
		// Matches the 0..3 range that setMode accepts.
		return 4;
	}

}
