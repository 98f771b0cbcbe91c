/*
 * Builds the editor's first page from six buttons, each shown only if its matching feature flag is
 * true in the arguments, and routes a tap to the matching page. A tap moves bottomMenu to that
 * page's mode index and calls the page's show method, which sets up the editor panels.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;

/**
 * Page 0: one button per feature whose *_feature flag is true in the arguments (the editor's
 * intent extras).
 */
public class MainMenuFragment extends BaseFragment implements View.OnClickListener {
    /**
     * BUTTONS and FEATURES are parallel arrays: entry i of FEATURES controls button i, so both
     * must keep the same order and length.
     */
    private static final int[] BUTTONS = {R.id.menuFilter, R.id.menuSticker, R.id.menuCrop,
            R.id.menuRotate, R.id.menuBrightness, R.id.menuSaturation};
    private static final String[] FEATURES = {"filter_feature", "sticker_feature", "crop_feature",
            "rotate_feature", "brightness_feature", "saturation_feature"};

    public static MainMenuFragment newInstance(Bundle features) {
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.setArguments(features);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_image_main_menu, container, false);
        // Without arguments every flag reads false and all six buttons are hidden.
        Bundle features = getArguments() != null ? getArguments() : new Bundle();
        for (int i = 0; i < BUTTONS.length; i++) {
            View button = view.findViewById(BUTTONS[i]);
            // Example: a Bundle with only brightness_feature=true leaves just menuBrightness
            // visible. Hidden buttons still get the listener but, being GONE, cannot be tapped.
            button.setVisibility(features.getBoolean(FEATURES[i], false) ? View.VISIBLE : View.GONE);
            button.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        EditImageTask task = getController();
        int id = v.getId();
        if (id == R.id.menuFilter) {
            // The mode constant is passed as the bottomMenu page index, just as backToMain passes
            // 0 to return to this page.
            task.bottomMenu.setCurrentItem(EditImageTask.MODE_FILTER);
            task.filterFragment.onShow();
        } else if (id == R.id.menuSticker) {
            task.bottomMenu.setCurrentItem(EditImageTask.MODE_STICKERS);
            task.stickerFragment.onShow();
        } else if (id == R.id.menuCrop) {
            task.bottomMenu.setCurrentItem(EditImageTask.MODE_CROP);
            task.cropFragment.showCropPanel();
        } else if (id == R.id.menuRotate) {
            task.bottomMenu.setCurrentItem(EditImageTask.MODE_ROTATE);
            task.rotateFragment.onShow();
        } else if (id == R.id.menuBrightness) {
            task.bottomMenu.setCurrentItem(EditImageTask.MODE_BRIGHTNESS);
            task.brightnessFragment.onShow();
        } else if (id == R.id.menuSaturation) {
            task.bottomMenu.setCurrentItem(EditImageTask.MODE_SATURATION);
            task.saturationFragment.onShow();
        }
    }
}
