/*
 * Draws a slide transition: over the curtain, the tab's page is drawn with a translation that
 * carries it from a start offset to one frame width or height away. drawFrame draws the page only
 * while SlotGeometry.isInSlotStart holds for a nonzero tab. drawSlide works out the offset from
 * how far progress has moved into the last 30 units of the previous slot's bounds. The direction
 * comes from the mode field, which the constructor and randomize set at random.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class SlideTransition extends BasePageEffect
{
	private int mode=SlideType.LEFT_RIGHT;
	
	public SlideTransition(SceneRenderer t) {
		super(t);
		randomize();
	}

	@Override
	public void setMode(final int m){
		// Values outside 0..3 keep the current direction.
		this.mode=m>-1&&m<4?m:mode;
	}
	@Override
	public void randomize(){
		setMode(random.nextInt(4));
	}

	static interface SlideType
	{
		int LEFT_RIGHT=0;
		int RIGHT_LEFT=1;
		int TOP_BOTTOM=2;
		int BOTTOM_TOP=3;
	}

	@Override
	void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap curtain, Paint paint, int tab, int progress, int width, int height)
	{
		drawFrame(canvas,pageMatrix,frameMatrix,paint,curtain,tab,progress,width,height);
	}

	private void drawFrame(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint paint, Bitmap curtain, int tab, int progress, int width, int height)
	{
		canvas.drawBitmap(curtain, frameMatrix, paint);
		if(SlotGeometry.isInSlotStart(tab,progress)&&tab!=0)
		{
			Bitmap page=getPageBitmap(tab);
			// tab-1 is passed so drawSlide times the motion against the preceding slot's bounds.
			// The page itself is still fetched for tab.
			drawSlide(canvas,pageMatrix,frameMatrix,paint,page,tab-1,progress,width,height);
		}
	}
	private void drawSlide(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Paint paint, Bitmap page, int tab, int progress, int width, int height)
	{
		int[] bounds=SlotGeometry.slotBounds(tab);
		// The window is the final 30 units of that slot. slotLength is therefore 30, and rate runs
		// from 0 at bounds[1]-30 to 1 at bounds[1].
		int bottomSlotStart=(int)(bounds[1]-30.0F);
		int slotProgress=progress-bottomSlotStart;
		int slotLength=bounds[1]-bottomSlotStart;

		int pageHeight=page.getHeight();

		// start offset (cx, cy) moves linearly to the end offset (fx, fy)
		int fx;int fy;int cx;int cy;
		switch (this.mode)
		{
			case SlideType.LEFT_RIGHT:
				// Horizontal modes centre the page vertically and end one frame width away.
				fx=-width;fy=(height-pageHeight)/2;
				cx=0;cy=(height-pageHeight)/2;
				break;
			case SlideType.RIGHT_LEFT:
				fx=width;fy=(height-pageHeight)/2;
				cx=0;cy=(height-pageHeight)/2;
				break;
			case SlideType.TOP_BOTTOM:
				fx=0;fy=-height;
				cx=0;cy=0;
				break;
			case SlideType.BOTTOM_TOP:
				fx=0;fy=height;
				cx=0;cy=0;
				break;
			// Zero offsets leave the page exactly where pageMatrix places it.
			default:
				fx=0;fy=0;
				cx=0;cy=0;
				break;
		}

		// Overwrites the caller's frameMatrix, so it still holds this translation after the call.
		frameMatrix.set(pageMatrix);
		float rate=1F*slotProgress/slotLength;
		// Example: LEFT_RIGHT at rate 0.5 on a 1080-wide frame translates x by -540, with y held
		// at the centring offset.
		frameMatrix.postTranslate(cx+rate*(fx-cx),cy+rate*(fy-cy));
		canvas.drawBitmap(page, frameMatrix, paint);
	}

	@Override
	public int getModeCount()
	{
		return 4;
	}

}
