package com.bramerel.animation.video.editor.effects.sticky;

import android.view.MotionEvent;

/** Mirrors the selected sticker left to right when its icon is released. */
public class FlipAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickyView stickyView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickyView stickyView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickyView stickyView, MotionEvent event) {
        stickyView.flipCurrentSticker();
    }
}
