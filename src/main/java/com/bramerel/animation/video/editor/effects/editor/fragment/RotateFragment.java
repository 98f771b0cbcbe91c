/*
 * Turns the photo by a slider angle. onShow loads mainBitmap into rotatePanel and hides the main
 * image, and each slider change rotates the panel's preview. applyRotateImage bakes the panel's
 * angle into a new main bitmap. backToMain resets the panel and restores the main view and banner.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.view.View;
import android.widget.SeekBar;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.editor.view.RotateImageView;

/**
 * A 0-360 degree slider that turns the photo on the rotate panel; Apply turns the photo itself.
 */
public class RotateFragment extends SeekFragment {
    public RotateFragment() {
        super(360);
    }

    public void onShow() {
        task.mode = EditImageTask.MODE_ROTATE;
        seekBar.setProgress(0);
        task.rotatePanel.setBitmap(task.mainBitmap);
        // Called directly since setProgress(0) does not call back when the slider is already at 0.
        onProgressChanged(seekBar, 0, false);
        task.mainImage.setVisibility(View.GONE);
        task.rotatePanel.setVisibility(View.VISIBLE);
        task.bannerFlipper.showNext();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(getString(R.string.edit_rotate) + " " + progress + "\u00b0");
        task.rotatePanel.rotateImage(progress);
    }

    public void applyRotateImage() {
        // The slider reaches 360, a full turn: 360 % 360 is 0, so that angle makes no new bitmap,
        // just like 0.
        int angle = task.rotatePanel.getRotateAngle() % 360;
        if (angle != 0) {
            task.changeMainBitmap(RotateImageView.rotate(task.mainBitmap, angle), true);
        }
        backToMain();
    }

    public void backToMain() {
        task.mode = EditImageTask.MODE_NONE;
        task.rotatePanel.reset();
        task.rotatePanel.setVisibility(View.GONE);
        task.mainImage.setVisibility(View.VISIBLE);
        task.bottomMenu.setCurrentItem(0);
        task.bannerFlipper.showPrevious();
    }
}
