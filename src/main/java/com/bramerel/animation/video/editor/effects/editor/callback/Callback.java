package com.bramerel.animation.video.editor.effects.editor.callback;

/**
 * Two argument-free hooks; the caller decides when each fires.
 */
public interface Callback {

    void onStart();

    void onStop();
}
