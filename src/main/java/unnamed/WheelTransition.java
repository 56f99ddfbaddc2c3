/*
 * Draws a wheel wipe: the page is laid over the curtain while wedges meeting at the frame's centre
 * are erased from it, sweeping round until the page is gone. createMask copies the page and clears
 * a path from buildPath or buildMirrorPath. Each of these adds four bowtie-shaped subpaths, and
 * each subpath starts on a line through the centre (vertical, horizontal or a diagonal) and turns
 * toward the next such line. The two builders differ only in sweep direction, which mode selects.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class WheelTransition extends BasePageEffect
{
	private int mode=WheelType.MIRROR;
	
	public WheelTransition(SceneRenderer t) {
		super(t);
		randomize();
	}

	@Override
	public void setMode(final int m){
		// Only 0 and 1 are accepted. Other values keep the current mode.
		this.mode=m>-1&&m<2?m:mode;
	}
	@Override
	public void randomize(){
		setMode(random.nextInt(2));
	}

	static interface WheelType
	{
		int DEFAULT=0;
		int MIRROR=1;
	}

	@Override
	void drawEffect(Canvas canvas, Matrix pageMatrix, Matrix frameMatrix, Bitmap curtain, Paint paint, int tab, int progress, int width, int height)
	{
		// Outside this condition, or for tab 0, only the curtain is drawn.
		if(SlotGeometry.isInSlotStart(tab,progress)&&tab!=0)
		{
			int slotProgress=progress-SlotGeometry.slotBounds(tab)[0];

			canvas.drawBitmap(curtain, frameMatrix, paint);
			Bitmap page= getPageBitmap(tab);
			canvas.drawBitmap(createMask(page, slotProgress, 30, width, height), pageMatrix, paint);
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
		canvas.drawBitmap(srcBitmap, 0,0,paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		if (this.mode==WheelType.MIRROR)
		{
			canvas.drawPath(buildMirrorPath(step,total,width,height), paint);
		}
		else
		{
			canvas.drawPath(buildPath(step,total,width,height), paint);
		}
		paint.setXfermode(null);

		return maskBitmap;
	}
	private Path buildPath(int step,int total,int width,int height)
	{
		// Example: step 15 of 30 gives 0.5, so the first subpath's bottom point sits halfway
		// between x width/2 and 0.
		float progress=(float)step/total;
		Path path=new Path();
		// Each subpath is a centre line followed by two points that lerp away from its ends. At
		// progress 0 they coincide with those ends and the shape has no area. At 1 they reach the
		// next line, so each subpath's two triangles fill one sector on each side of the centre,
		// and the eight sectors together fill the frame.
		path.moveTo(width/2f,0);     path.lineTo(width/2f,height);     path.lineTo(lerp(progress,width/2f,0),height);     path.lineTo(lerp(progress,width/2f,width),0);
		path.moveTo(0,height/2f);    path.lineTo(width,height/2f);     path.lineTo(width,lerp(progress,height/2f,height));path.lineTo(0,lerp(progress,height/2f,0));
		path.moveTo(0,0);            path.lineTo(width,height);        path.lineTo(lerp(progress,width,width/2f),height); path.lineTo(lerp(progress,0,width/2f),0);
		path.moveTo(width,0);        path.lineTo(0,height);            path.lineTo(0,lerp(progress,height,height/2f));    path.lineTo(width,lerp(progress,0,height/2f));
		// close only closes the last subpath, but filling treats the open ones as closed too.
		path.close();
		return path;
	}
	private Path buildMirrorPath(int step,int total,int width,int height)
	{
		float progress=(float)step/total;
		Path path=new Path();
		// The lerp targets are swapped relative to buildPath, so each wedge grows on the other
		// side of its starting line.
		path.moveTo(width/2f,0);     path.lineTo(width/2f,height);     path.lineTo(lerp(progress,width/2f,width),height); path.lineTo(lerp(progress,width/2f,0),0);
		path.moveTo(0,height/2f);    path.lineTo(width,height/2f);     path.lineTo(width,lerp(progress,height/2f,0));     path.lineTo(0,lerp(progress,height/2f,height));
		path.moveTo(0,0);            path.lineTo(width,height);        path.lineTo(width,lerp(progress,height,height/2f));path.lineTo(0,lerp(progress,0,height/2f));
		path.moveTo(width,0);        path.lineTo(0,height);            path.lineTo(lerp(progress,0,width/2f),height);     path.lineTo(lerp(progress,width,width/2f),0);
		path.close();
		return path;
	}

	private float lerp(float strength, float p1,float E)
	{
		// Returns p1 at strength 0 and E at strength 1. For example, lerp(0.5, 540, 0) is 270.
		return (E-p1) * strength + p1;
	}

	@Override
	public int getModeCount()
	{
		// Matches the two values that setMode accepts.
		return 2;
	}

}
