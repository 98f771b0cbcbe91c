/*
 * Draws its image through a colour matrix set to the stored saturation.
 */
package com.bramerel.animation.video.editor.effects.editor.view;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows its image at a saturation from 0 (grey) through 1 (unchanged) to 2 (doubled).
 */
public class SaturationView extends AppCompatImageView {
    /**
     * Starts at 1, unchanged, even before a filter has been set.
     */
    private float saturation = 1f;

    public SaturationView(Context context) {
        super(context);
    }

    public SaturationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
        setColorFilter(new ColorMatrixColorFilter(saturationMatrix(saturation)));
    }

    public float getSaturation() {
        return saturation;
    }

    public static ColorMatrix saturationMatrix(float saturation) {
        ColorMatrix matrix = new ColorMatrix();
        // At 0 each pixel becomes its grey luminance; values above 1 push colours further from
        // grey.
        matrix.setSaturation(saturation);
        return matrix;
    }
}
