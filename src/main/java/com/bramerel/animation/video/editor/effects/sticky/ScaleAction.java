package com.bramerel.animation.video.editor.effects.sticky;

import android.view.MotionEvent;

/**
 * Dragging its icon scales and turns the selected sticker about its centre: the distance to the
 * centre gives the size, the angle around it gives the rotation.
 */
public class ScaleAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickyView stickyView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickyView stickyView, MotionEvent event) {
        stickyView.zoomAndRotateCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickyView stickyView, MotionEvent event) {
    }
}
