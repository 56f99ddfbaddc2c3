// Stand-in for the device's native 3D view behind android.graphics.Camera, whose native methods
// Robolectric runs as no-ops: a Robolectric shadow of Camera, compiled for the tests only and
// registered in src/test/resources/robolectric.properties. It keeps a 3D transform (x right, y up,
// z away from the viewer) with a save/restore stack; each turn (in degrees) or move applies to the
// picture in its own frame, as on a Canvas. getMatrix gives the perspective seen from Camera's
// default place, 8 inches (576 pixels at 72 an inch) in front of the picture.
package camera;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Camera.class)
public class ShadowCameraTransform {
    private static final float DISTANCE = 8 * 72;
    /** Three rows of four: X, Y and Z of a point made from its x, y, z and 1. */
    private float[] transform = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0};
    private final ArrayDeque<float[]> saved = new ArrayDeque<>();

    @Implementation
    protected void save() {
        saved.push(transform.clone());
    }

    @Implementation
    protected void restore() {
        transform = saved.pop();
    }

    @Implementation
    protected void translate(float x, float y, float z) {
        for (int row = 0; row < 12; row += 4) {
            transform[row + 3] += transform[row] * x + transform[row + 1] * y + transform[row + 2] * z;
        }
    }

    /** Positive turns the top edge away. */
    @Implementation
    protected void rotateX(float degrees) {
        turn(1, 2, degrees);
    }

    /** Positive turns the right edge away. */
    @Implementation
    protected void rotateY(float degrees) {
        turn(0, 2, degrees);
    }

    /** Positive turns the right edge up (anticlockwise on the screen). */
    @Implementation
    protected void rotateZ(float degrees) {
        turn(0, 1, degrees);
    }

    /** Turns the picture's axis a towards its axis b by the given degrees. */
    private void turn(int a, int b, float degrees) {
        double radians = Math.toRadians(degrees);
        float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
        for (int row = 0; row < 12; row += 4) {
            float ta = transform[row + a], tb = transform[row + b];
            transform[row + a] = ta * cos + tb * sin;
            transform[row + b] = tb * cos - ta * sin;
        }
    }

    /**
     * A picture point (x, y, 0), y down, is (x, -y, 0) here; the transform takes it to (X, Y, Z),
     * which the eye at distance d sees at (X, -Y) * d / (Z + d) on the screen.
     */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        float[] t = transform;
        matrix.setValues(new float[] {
                t[0], -t[1], t[3],
                -t[4], t[5], -t[7],
                t[8] / DISTANCE, -t[9] / DISTANCE, 1 + t[11] / DISTANCE});
    }
}
