package com.bramerel.animation.video.editor.effects.editor.callback;

/**
 * Shows and hides the loading indicator while a long edit runs.
 */
public interface Callback {

    void showLoading();

    void hideLoading();
}
