/*
 * Draws its image through a colour matrix that adds the brightness offset to red, green and blue
 * while leaving alpha alone.
 */
package com.bramerel.animation.video.editor.effects.editor.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image with a brightness offset (-100 to 100 added to each colour channel).
 */
public class BrightnessView extends AppCompatImageView {
    private float bright;

    public BrightnessView(Context context) {
        super(context);
    }

    public BrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBright(float bright) {
        this.bright = bright;
        // A new filter is built on each call, so the offset shown always matches the last value
        // stored.
        setColorFilter(new ColorMatrixColorFilter(brightnessMatrix(bright)));
    }

    public float getBright() {
        return bright;
    }

    /**
     * The fifth column adds bright to each colour channel, e.g. 50 turns a red of 100 into 150;
     * results are clamped to 0 to 255.
     */
    public static ColorMatrix brightnessMatrix(float bright) {
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, bright,
                0, 1, 0, 0, bright,
                0, 0, 1, 0, bright,
                0, 0, 0, 1, 0});
    }
}
