/*
 * Adds touch control on top of ImageViewTouchBase: a pinch scales suppMatrix, a drag moves it and
 * a double tap resets it, each followed by applyMatrix. CropFragment turns all of this off with
 * setScaleEnabled while cropping.
 */
package com.bramerel.animation.video.editor.effects.editor.view.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch to zoom (1x to 4x), drag to pan while zoomed, double tap to fit again.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private static final float MAX_ZOOM = 4f;

    private boolean scaleEnabled = true;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Clamps the result to 1 to 4 times; e.g. zoom 3.5 with factor 1.5 would give
                // 5.25, so it is capped at 4 and the matrix is scaled by 4 / 3.5.
                float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                suppMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At 1x the image already fits, so drags are ignored.
                if (getZoom() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Resetting suppMatrix returns to the fitted view the base matrix gives.
                suppMatrix.reset();
                applyMatrix();
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /**
     * The x scale entry is the zoom because only scaling and translation are ever added to
     * suppMatrix.
     */
    private float getZoom() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[0];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch unconsumed when zoom is off or there is no image.
        if (!scaleEnabled || getDrawable() == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        // Scroll detection is skipped during a pinch so moving two fingers doesn't pan as well.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
