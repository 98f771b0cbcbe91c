/*
 * Fixed set of crop presets, each pairing a string resource for its tab title with an AspectRatio;
 * the crop fragment builds one tab per constant in declaration order.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment.crop;

import com.bramerel.animation.video.editor.effects.R;

/**
 * A list of aspectRatio that might be interesting for cropping
 *
 */
public enum AspectPreset {
    FREE(R.string.free_size, new AspectRatio()),
    /**
     * The click listener reads the image's own width and height for this preset, so these two
     * numbers are not used there.
     */
    FIT_IMAGE(R.string.fit_image, new AspectRatio(-1, -1)),
    SQUARE(R.string.square, new AspectRatio(1, 1)),
    RATIO_3_4(R.string.ratio3_4, new AspectRatio(3, 4)),
    RATIO_4_3(R.string.ratio4_3, new AspectRatio(4, 3)),
    RATIO_9_16(R.string.ratio9_16, new AspectRatio(9, 16)),
    RATIO_16_9(R.string.ratio16_9, new AspectRatio(16, 9));

    final int titleRes;
    final AspectRatio ratio;

    AspectPreset(int titleRes, AspectRatio ratio) {
        this.titleRes = titleRes;
        this.ratio = ratio;
    }
}
