package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A picture laid over the slideshow (a sticker or a text) at a place in screen coordinates,
 * shown from startTime to endTime, in seconds.
 */
public class ItemFrame {
    private Bitmap bitmap;
    private final Matrix matrix = new Matrix();
    private float startTime, endTime;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
    }

    /**
     * A new matrix each call: the item's place scaled to a target of another size.
     */
    public Matrix getMatrix(float xScale, float yScale) {
        Matrix result = new Matrix(matrix);
        result.postScale(xScale, yScale);
        return result;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }
}
