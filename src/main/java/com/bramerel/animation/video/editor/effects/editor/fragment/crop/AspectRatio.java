/*
 * Immutable pair of integers giving an aspect ratio as width to height, with value equality so
 * that two instances holding the same numbers compare equal and hash alike.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment.crop;

/**
 * Aspect ratios that might be interesting to choose from
 *
 */
public final class AspectRatio {
    final int aspectX;
    final int aspectY;

    /**
     * The no-argument form gives 0:0, which is the value the FREE preset holds.
     */
    public AspectRatio() {
        this(0, 0);
    }

    public AspectRatio(final int aspectX, final int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof AspectRatio)) return false;
        final AspectRatio that = (AspectRatio) o;
        return aspectX == that.aspectX && aspectY == that.aspectY;
    }

    @Override
    public final int hashCode() {
        // Example: 16:9 hashes to 31*16+9 = 505, while 9:16 gives 31*9+16 = 295, so swapped ratios
        // get different hashes here.
        int result = aspectX;
        result = 31 * result + aspectY;
        return result;
    }

    @Override
    public final String toString() {
        return "AspectRatio(aspectX=" + aspectX
                + ", aspectY=" + aspectY + ")";
    }

}
