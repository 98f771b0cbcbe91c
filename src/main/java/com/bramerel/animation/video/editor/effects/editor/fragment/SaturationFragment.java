/*
 * Changes the photo's colour saturation. The slider's 0–200 progress is divided by 100 to give a
 * factor from 0 (grey) to 2, previewed live on saturationView. applySaturation draws mainBitmap
 * through that factor's colour matrix into a new main bitmap. onShow and backToMain swap the
 * preview and main image and step the banner forward and back.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.filter.PhotoFilters;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.editor.view.SaturationView;

/**
 * A slider from 0 (grey) to 200% saturation, shown live on the saturation panel; Apply keeps it.
 */
public class SaturationFragment extends SeekFragment {
    public SaturationFragment() {
        super(200);
    }

    public void onShow() {
        task.mode = EditImageTask.MODE_SATURATION;
        task.saturationView.setImageBitmap(task.mainBitmap);
        seekBar.setProgress(100);
        // Called directly because setProgress does not call back when the slider already sits at
        // 100, so the label and preview are reset in all cases.
        onProgressChanged(seekBar, 100, false);
        task.mainImage.setVisibility(View.GONE);
        task.saturationView.setVisibility(View.VISIBLE);
        task.bannerFlipper.showNext();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(getString(R.string.edit_saturation) + " " + progress + "%");
        task.saturationView.setSaturation(progress / 100f);
    }

    public void applySaturation() {
        float saturation = task.saturationView.getSaturation();
        // Factor 1 (progress 100) keeps the colours, so no new bitmap is made.
        if (saturation != 1f) {
            task.changeMainBitmap(PhotoFilters.applyMatrix(task.mainBitmap, SaturationView.saturationMatrix(saturation)), true);
        }
        backToMain();
    }

    public void backToMain() {
        task.mode = EditImageTask.MODE_NONE;
        task.saturationView.setVisibility(View.GONE);
        task.mainImage.setVisibility(View.VISIBLE);
        task.bottomMenu.setCurrentItem(0);
        task.bannerFlipper.showPrevious();
    }
}
