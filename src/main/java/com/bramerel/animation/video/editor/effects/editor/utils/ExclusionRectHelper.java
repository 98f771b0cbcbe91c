/*
 * Marks a view's whole area as a system gesture exclusion region. If the view is already laid out
 * with no layout pending, the region is applied at once. Otherwise a listener applies it after the
 * next layout and removes itself. One Rect is reused, and the list wrapping it is created lazily.
 */
package com.bramerel.animation.video.editor.effects.editor.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;

import java.util.Collections;
import java.util.List;

/**
 * This class keeps track of an exclusion rectangle in a given view.
 */
public final class ExclusionRectHelper {
    /**
     * The singleton list wraps this same object, so setting it also changes what the list holds.
     */
    private final Rect rect;
    private List<Rect> exclusionRects;

    public ExclusionRectHelper(View view) {
        rect = new Rect();
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            ViewCompat.setSystemGestureExclusionRects(view, computeExclusionRects(view));
        } else {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removing the listener first makes it fire once, so the region is sized from
                    // that single layout pass.
                    view.removeOnLayoutChangeListener(this);
                    ViewCompat.setSystemGestureExclusionRects(view, computeExclusionRects(view));
                }
            });
        }
    }

    // The list holding the single rect is created on first use.
    private synchronized List<Rect> getExclusionRects() {
        if (exclusionRects == null) {
            exclusionRects = Collections.singletonList(rect);
        }
        return exclusionRects;
    }

    private List<Rect> computeExclusionRects(View view) {
        // Coordinates are local to the view: a 1080x200 view gives Rect(0, 0, 1080, 200).
        rect.set(0, 0, view.getWidth(), view.getHeight());
        return getExclusionRects();
    }
}
