package com.bramerel.animation.video.editor.effects.sticky;

import android.view.MotionEvent;

/**
 * What a StickerIcon does with the touch that lands on it. StickyView forwards the down, move and
 * up of that touch.
 */
public interface StickerIconEvent {

    void onActionDown(StickyView stickyView, MotionEvent event);

    void onActionMove(StickyView stickyView, MotionEvent event);

    void onActionUp(StickyView stickyView, MotionEvent event);
}
