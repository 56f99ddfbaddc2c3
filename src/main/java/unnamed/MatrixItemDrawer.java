package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Moves each photo slowly across its slot: style 0 zooms in, 1 zooms out, 2 and 3 pan right and
 * left, 4 and 5 pan down and up. The photo is stretched to the target first and always covers it.
 */
public class MatrixItemDrawer extends ItemDrawer {
    private static final float ZOOM = 1.1f;

    @Override
    public void drawItem(int style, Matrix matrix, Bitmap bitmap, int index, int frameCode, int toW, int toH) {
        int[] bounds = SlotGeometry.slotBounds(index);
        float p = Math.max(0f, Math.min(1f, (float) (frameCode - bounds[0]) / (bounds[1] - bounds[0])));
        matrix.setScale((float) toW / bitmap.getWidth(), (float) toH / bitmap.getHeight());
        float spareW = (ZOOM - 1f) * toW, spareH = (ZOOM - 1f) * toH;
        switch (style) {
            case 0:
            case 1:
                float scale = 1f + (ZOOM - 1f) * (style == 0 ? p : 1f - p);
                matrix.postScale(scale, scale, toW / 2f, toH / 2f);
                break;
            case 2:
            case 3:
                matrix.postScale(ZOOM, ZOOM);
                matrix.postTranslate(-spareW * (style == 2 ? 1f - p : p), -spareH / 2f);
                break;
            default:
                matrix.postScale(ZOOM, ZOOM);
                matrix.postTranslate(-spareW / 2f, -spareH * (style == 4 ? 1f - p : p));
                break;
        }
    }
}
