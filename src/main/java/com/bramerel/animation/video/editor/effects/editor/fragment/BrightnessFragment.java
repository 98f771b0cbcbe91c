/*
 * Drives the brightness panel. onShow centres the slider and swaps the main image for the live
 * preview, and the slider maps progress 0–200 to brightness -100..+100. applyBrightness bakes the
 * value into a new main bitmap, then backToMain restores the main view. Banner showNext in onShow
 * is paired with showPrevious in backToMain.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.filter.PhotoFilters;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.editor.view.BrightnessView;

/**
 * A slider from -100 to +100 brightness, shown live on the brightness panel; Apply keeps it.
 */
public class BrightnessFragment extends SeekFragment {
    public BrightnessFragment() {
        super(200);
    }

    public void onShow() {
        task.mode = EditImageTask.MODE_BRIGHTNESS;
        task.brightnessView.setImageBitmap(task.mainBitmap);
        seekBar.setProgress(100);
        // Called directly because setProgress does not call back when the slider already sits at
        // 100, so the label and preview are reset in every case.
        onProgressChanged(seekBar, 100, false);
        task.mainImage.setVisibility(View.GONE);
        task.brightnessView.setVisibility(View.VISIBLE);
        task.bannerFlipper.showNext();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(getString(R.string.edit_brightness) + " " + (progress - 100));
        task.brightnessView.setBright(progress - 100);
    }

    public void applyBrightness() {
        float bright = task.brightnessView.getBright();
        // Brightness 0 (progress 100) changes nothing, so no new bitmap is made.
        if (bright != 0) {
            task.changeMainBitmap(PhotoFilters.applyMatrix(task.mainBitmap, BrightnessView.brightnessMatrix(bright)), true);
        }
        backToMain();
    }

    public void backToMain() {
        task.mode = EditImageTask.MODE_NONE;
        task.brightnessView.setVisibility(View.GONE);
        task.mainImage.setVisibility(View.VISIBLE);
        task.bottomMenu.setCurrentItem(0);
        task.bannerFlipper.showPrevious();
    }
}
