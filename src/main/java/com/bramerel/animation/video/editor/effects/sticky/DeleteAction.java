/*
 * Deletes whichever sticker StickyView has selected when the touch that began on this icon lifts,
 * wherever it lifts, since down and move do nothing.
 */
package com.bramerel.animation.video.editor.effects.sticky;

import android.view.MotionEvent;

/** Removes the selected sticker when its icon is released. */
public class DeleteAction implements StickerIconEvent {

    @Override
    public void onActionDown(StickyView stickyView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickyView stickyView, MotionEvent event) {
    }

    @Override
    public void onActionUp(StickyView stickyView, MotionEvent event) {
        stickyView.removeCurrentSticker();
    }
}
