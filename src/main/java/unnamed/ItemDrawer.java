/*
 * Base for per-slot drawers; constructing one first restores ScaleState.scale to 4 when it is
 * below 2.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Random;

public abstract class ItemDrawer
{
	Random random = new Random();

	ItemDrawer() {
		ScaleState.ensureMinScale();
	}

	public abstract void drawItem(int style, Matrix matrix, Bitmap bitmap, int index, int frameCode, int toW, int toH);
}
