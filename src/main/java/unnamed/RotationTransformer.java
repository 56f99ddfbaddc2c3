/*
 * Rotates an item about the Z axis into and out of place: the angle goes from -90 to 0 degrees
 * while entering and from 0 to -90 while leaving, and between the windows the bitmap is drawn as
 * given.
 */
package unnamed;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class RotationTransformer extends PageTransformer {

    private Matrix rotateMatrix = new Matrix();
    private Camera camera = new Camera();
    @Override
    void drawFrame(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed, TransformType transformType) {
        drawRotation(canvas,matrix,paint,slice,totalTimePassed);
    }

    private void drawRotation(Canvas canvas, Matrix matrix, Paint paint, AnimatedItem slice, int totalTimePassed) {
        if (isEntering(totalTimePassed, slice)) {
            drawRotationStep(canvas, slice, matrix, paint, totalTimePassed, true);
        } else if (isLeaving(totalTimePassed, slice)) {
            drawRotationStep(canvas, slice, matrix, paint, totalTimePassed, false);
        } else {
            canvas.drawBitmap(slice.getBitmap(),matrix,paint);
        }
    }

    private void drawRotationStep(Canvas canvas, AnimatedItem slice,Matrix matrix, Paint paint, int totalTimePassed, boolean isIn) {
        int animDuration = (int)(windowSize * 30.0f);
        int startTime = isIn?(int)(slice.getStart() * 30.0f):(int)(slice.getEnd() * 30.0f) - animDuration;
        int elapsedTime = totalTimePassed - startTime;

        float startAngle = isIn ? -90f : 0f;

        // With 30 units and 15 elapsed the step is 45, so both directions give -45 halfway.
        float alphaPerTime = (90.0f * elapsedTime*1.0f / animDuration);
        // 进入时从-90度转到0度, 离开时从0度转到-90度
        float angle = isIn ? (startAngle + alphaPerTime) : (startAngle - alphaPerTime);
        // The shared Camera is saved and restored so each frame starts from no rotation, and its
        // matrix is written into the reused rotateMatrix.
        camera.save();
        camera.rotateZ(angle);
        camera.getMatrix(rotateMatrix);
        camera.restore();
        // postConcat applies the rotation after the item's placement, so the turn is about the
        // canvas origin, and it changes the caller's matrix in place.
        matrix.postConcat(rotateMatrix);

        canvas.drawBitmap(slice.getBitmap(), matrix,paint);
    }
}
