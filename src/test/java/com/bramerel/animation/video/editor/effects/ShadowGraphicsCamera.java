package com.bramerel.animation.video.editor.effects;

import android.graphics.Camera;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayDeque;

/**
 * Host stand-in for the native half of android.graphics.Camera, which Robolectric's graphics leave
 * out (there every call does nothing and getMatrix gives identity). Only what the app calls: save,
 * restore, setLocation, rotateX, rotateY, getMatrix. Screen axes: x right, y down, z away from the
 * eye, which sits at z = locationZ inches (72 px each). As View.setRotationX/Y document, a positive
 * rotateY turns the right side away and a positive rotateX the bottom side.
 */
@Implements(Camera.class)
public class ShadowGraphicsCamera {

    private double[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
    private final ArrayDeque<double[]> saved = new ArrayDeque<>();
    private float locationZ = -8f;

    @Implementation
    protected void save() {
        saved.push(rotation.clone());
    }

    @Implementation
    protected void restore() {
        rotation = saved.pop();
    }

    @Implementation
    protected void setLocation(float x, float y, float z) {
        locationZ = z;
    }

    @Implementation
    protected void rotateX(float deg) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        concat(new double[]{1, 0, 0, 0, c, -s, 0, s, c});
    }

    @Implementation
    protected void rotateY(float deg) {
        double c = Math.cos(Math.toRadians(deg)), s = Math.sin(Math.toRadians(deg));
        concat(new double[]{c, 0, -s, 0, 1, 0, s, 0, c});
    }

    private void concat(double[] r) {
        double[] m = new double[9];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m[i * 3 + j] = rotation[i * 3] * r[j] + rotation[i * 3 + 1] * r[3 + j] + rotation[i * 3 + 2] * r[6 + j];
            }
        }
        rotation = m;
    }

    /**
     * The turned plane z = 0 seen from the eye: a point (x, y) goes to p = R(x, y, 0) and is drawn
     * at (x', y') = d / (d + p.z) * (p.x, p.y), d being the eye's distance in pixels.
     */
    @Implementation
    protected void getMatrix(Matrix matrix) {
        double d = -locationZ * 72.0;
        double[] r = rotation;
        matrix.setValues(new float[]{(float) r[0], (float) r[1], 0, (float) r[3], (float) r[4], 0,
                (float) (r[6] / d), (float) (r[7] / d), 1});
    }
}
