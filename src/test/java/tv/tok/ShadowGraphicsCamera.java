package tv.tok;

import android.graphics.Camera;
import android.graphics.Matrix;

import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The 3D camera of android.graphics as a device has it for translations (Robolectric's answers the identity, so
 * the panel's carousel would draw all its items at one spot): a point moves by x, by -y (the camera's y points up)
 * and shrinks with the depth z seen from the camera's place, 8 inches (576 px) in front.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {
    private final ArrayDeque<float[]> saved = new ArrayDeque<>();
    private float[] moved = new float[3];

    @Implementation
    protected void save() {
        saved.push(moved.clone());
    }

    @Implementation
    protected void restore() {
        moved = saved.pop();
    }

    @Implementation
    protected void translate(float x, float y, float z) {
        moved[0] += x;
        moved[1] += y;
        moved[2] += z;
    }

    @Implementation
    protected void getMatrix(Matrix matrix) {
        float s = 576f / (576f + moved[2]);
        matrix.setValues(new float[]{s, 0, moved[0] * s, 0, s, -moved[1] * s, 0, 0, 1});
    }
}
