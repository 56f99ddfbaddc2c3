/*
 * Draws a diagonal wipe: the page is laid over the curtain with a region erased, bounded by a
 * slanted edge that crosses the frame from one corner toward the opposite one. createMask builds a
 * four-point path whose moving edge shifts by twice cellValue as the slot advances, and clears it
 * from a copy of the page. drawFrame draws the curtain, then the masked page while
 * SlotGeometry.isInSlotStart holds for a nonzero tab. mode picks the corner the wipe starts from.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class TriangleTransition extends BasePageEffect
{
	private int mode=TriangleType.LEFT_TOP;

	public TriangleTransition(SceneRenderer t) {
		super(t);
		randomize();
	}

	@Override
	public void setMode(final int m){
		// Keeps the previous mode for anything outside 0..3.
		this.mode=m>-1&&m<4?m:mode;
	}
	@Override
	public void randomize()
	{
		setMode(random.nextInt(4));
	}

	// 4 mode in total
	static interface TriangleType
	{
		int LEFT_TOP=0;
		int RIGHT_TOP=1;
		int LEFT_BOTTOM=2;
		int RIGHT_BOTTOM=3;
	}

	@Override
	void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap curtain, Paint paint, int tab, int progress, int width, int height)
	{
		drawFrame(canvas,pageMatrix,frameMatrix,paint,curtain,tab,progress,width,height);
	}

	private void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint paint,Bitmap curtain,int tab, int progress,int width, int height)
	{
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
		canvas.drawBitmap(srcBitmap, 0,0,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		// Grows from 0 to height as progress runs from 0 to 30, and the edge moves by twice this,
		// so the cleared area covers the frame at the end. Example: step 15 of 30 at height 1920
		// gives 960. In LEFT_TOP the edge then runs from (0,1920) to (width,0), clearing exactly
		// the top-left half.
		float cellValue=(float)progress/total * height;

		Path triangle=new Path();
		switch (this.mode)
		{
			case TriangleType.RIGHT_TOP:
				// Vertices above or below the frame keep every side but the moving edge off-screen
				// or on the border.
				triangle.moveTo(0, -height);
				triangle.lineTo(0, cellValue * 2 - height);
				triangle.lineTo(width, cellValue * 2);
				triangle.lineTo(width, 0);
				break;
			case TriangleType.LEFT_BOTTOM:
				triangle.moveTo(width, height);
				triangle.lineTo(width, height - cellValue * 2);
				triangle.lineTo(0, height * 2 - cellValue * 2);
				triangle.lineTo(0, height * 2);
				break;
			case TriangleType.RIGHT_BOTTOM:
				triangle.moveTo(0, height);
				triangle.lineTo(0, height - cellValue * 2);
				triangle.lineTo(width, height * 2 - cellValue * 2);
				triangle.lineTo(width, height * 2);
				break;
			default:
			case TriangleType.LEFT_TOP:
				triangle.moveTo(0, 0);
				triangle.lineTo(0, cellValue * 2);
				triangle.lineTo(width, cellValue * 2 - height);
				triangle.lineTo(width, -height);
				break;
		}

		// Filling closes the path from its last point back to its first.
		canvas.drawPath(triangle, paint);
		// Resetting the inherited paint keeps the next mask's page copy from being cleared.
		paint.setXfermode(null);

		return maskBitmap;
	}

	@Override
	public int getModeCount()
	{
		return 4;
	}

}
