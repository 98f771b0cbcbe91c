/*
 * Static helper that returns the whole device display's width in pixels, read from the system-wide
 * resources.
 */
package com.bramerel.animation.video.editor.effects.util.display;

import android.content.res.Resources;

public final class ScreenUtils {
    private ScreenUtils() {
    }

    /** Width of the screen in pixels. */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
