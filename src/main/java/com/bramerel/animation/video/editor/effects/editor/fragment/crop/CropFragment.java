/*
 * Drives the crop step of the image editor: it builds a row of tappable tabs, one per
 * AspectPreset, and applies the tapped preset to the shared CropImageView taken from the host
 * controller. showCropPanel switches the host into crop mode and loads the current main bitmap
 * into the cropper. saveImage crops that bitmap, pushes the result back as the new main bitmap and
 * then calls hideCropPanel, which restores normal mode. onActivityCreated must run before the
 * panel is shown or a tab is tapped, because it fills cropImageView and builds the tabs.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment.crop;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.callback.Callback;
import com.bramerel.animation.video.editor.effects.editor.fragment.BaseFragment;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.editor.view.imagezoom.ImageViewTouchBase;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * CropFragment fragment
 *
 */
public class CropFragment extends BaseFragment {
    /**
     * Color resource ids, turned into actual colors through colorFor whenever a tab changes state.
     */
    private static int selectedColor = R.color.colorPrimaryDark;
    private static int unselectedColor = R.color.text_color_gray_3;

    private View rootView;
    private LinearLayout ratioListGroup;
    /**
     * The currently highlighted tab; it is set to the first tab (FREE) when the row is built and
     * replaced on each click.
     */
    private TextView selectedView;
    private CropImageView cropImageView;
    private Callback controller;

    /**
     * Holds the save subscription so that onStop and onDestroy can cancel a crop that has not
     * finished.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    private RatioClickListener clickListener = new RatioClickListener();

    /**
     * A single instance is shared by all tabs; each tab's preset is read back from the tag set
     * when the row is built.
     */
    final class RatioClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            // The old tab is unhighlighted before the new one is highlighted, so only one tab
            // looks selected; tapping the same tab again leaves it selected.
            setTabSelected(selectedView, false);

            TextView textView = (TextView) view;
            setTabSelected(textView, true);

            selectedView = textView;

            AspectPreset preset = (AspectPreset) textView.getTag();
            // FREE removes the lock; FIT_IMAGE locks to the bitmap's own size, so a 1920x1080
            // image fixes the box at 1920:1080; every other preset uses its stored pair, for
            // example 16:9.
            if (preset == AspectPreset.FREE) {
                cropImageView.setFixedAspectRatio(false);
            } else if (preset == AspectPreset.FIT_IMAGE) {
                Bitmap mainBitmap = getController().mainBitmap;
                cropImageView.setAspectRatio(mainBitmap.getWidth(), mainBitmap.getHeight());
            } else {
                AspectRatio aspectRatio = preset.ratio;
                cropImageView.setAspectRatio(aspectRatio.aspectX, aspectRatio.aspectY);
            }
        }
    }

    public CropFragment() {
    }

    public static CropFragment newInstance() {
        return new CropFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_edit_image_crop, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        controller = getController();
        ratioListGroup = rootView.findViewById(R.id.ratio_list_group);
        // Clears tabs left from an earlier call so that the row never shows duplicates.
        ratioListGroup.removeAllViews();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Margins are raw pixels, 20 on each side, and the same params object is reused for every
        // tab.
        layoutParams.leftMargin = 20;
        layoutParams.rightMargin = 20;
        AspectPreset[] aspectPresets = AspectPreset.values();
        CommonTextView textView;

        for (int i = 0; i < aspectPresets.length; i++) {
            textView = new CommonTextView(task);
            // The tab starts unselected; the BOLD typeface set below then replaces the plain
            // typeface that setTabSelected applied.
            setTabSelected(textView, false);
            textView.setTextSize(15f);
            textView.setAllCaps(true);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setText(getResources().getText(aspectPresets[i].titleRes));
            ratioListGroup.addView(textView, layoutParams);
            if (i == 0) {
                selectedView = textView;
            }
            textView.setTag(aspectPresets[i]);
            textView.setOnClickListener(clickListener);
        }
        // Highlights the first tab, which matches the free crop that showCropPanel sets.
        setTabSelected(selectedView, true);
        // The click handlers, showCropPanel and hideCropPanel all depend on this field.
        cropImageView = getController().cropPanel;
    }

    private void setTabSelected(TextView view, boolean selected) {
        // Colors are resolved through task, the host, rather than through this fragment's own
        // context.
        int color = colorFor(selected ? CropFragment.selectedColor : CropFragment.unselectedColor);
        Typeface typeface = selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        view.setTextColor(color);
        view.setTypeface(typeface);
    }

    private int colorFor(int colorRes) {
        return ContextCompat.getColor(task, colorRes);
    }

    public final void showCropPanel() {
        // mode used while the crop panel is shown
        task.mode = EditImageTask.MODE_CROP;
        // The zoomable image is hidden and the cropper is shown in its place; the main image is
        // still given the bitmap and fit-to-screen so that it is ready when hideCropPanel shows it
        // again.
        task.mainImage.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);

        task.mainImage.setImageBitmap(task.mainBitmap);
        task.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        task.mainImage.setScaleEnabled(false);
        // hideCropPanel calls showPrevious to undo this step, so the two calls must stay paired.
        task.bannerFlipper.showNext();

        cropImageView.setImageBitmap(task.mainBitmap);
        // Each showing starts with a free, unlocked crop box, whatever preset was tapped before.
        cropImageView.setFixedAspectRatio(false);
    }

    public final void saveImage() {
        // Both subscribeOn and observeOn use the main thread, so the crop itself runs on the UI
        // thread; loading is shown on subscribe and hidden in doFinally after success, error or
        // disposal.
        disposables.add(
                Single
                        .fromCallable(() -> CropFragment.this.getCroppedBitmap())
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> CropFragment.this.onSaveNext(disposable))
                        .doFinally(() -> CropFragment.this.onSaveFinished())
                        .subscribe(bitmap -> CropFragment.this.onImageSaved(bitmap),
                                throwable -> CropFragment.this.onSaveError(throwable))
        );
    }

    private Bitmap getCroppedBitmap() {
        return cropImageView.getCroppedImage();
    }

    private void onImageSaved(Bitmap bitmap) {
        // The crop replaces the editor's main bitmap, and then the fragment leaves crop mode.
        task.changeMainBitmap(bitmap, true);
        hideCropPanel();
    }

    /**
     * The Disposable is ignored; the callback only marks the start of the save.
     */
    private void onSaveNext(Disposable disposable) {
        controller.showLoading();
    }

    private void onSaveFinished() {
        controller.hideLoading();
    }

    private void onSaveError(Throwable e) {
        // On failure the crop is discarded, the panel is closed and a short toast is shown, while
        // the main bitmap is left as it was.
        e.printStackTrace();
        hideCropPanel();
        Toast.makeText(getContext(), "Error while saving image", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns to MODE_NONE and the normal image view. selectedView is null-checked because the tabs
     * may never have been built.
     */
    public final void hideCropPanel() {
        // Reverses showCropPanel step by step (mode, visibility, scaling and banner) and also
        // returns the bottom menu to its first page.
        task.mode = EditImageTask.MODE_NONE;
        cropImageView.setVisibility(View.GONE);
        task.mainImage.setVisibility(View.VISIBLE);
        task.mainImage.setScaleEnabled(true);
        task.bottomMenu.setCurrentItem(0);
        if (selectedView != null) {
            selectedView.setTextColor(colorFor(unselectedColor));
        }
        task.bannerFlipper.showPrevious();
    }

    @Override
    public void onDestroy() {
        // dispose shuts the container for good, whereas clear in onStop cancels pending saves but
        // still accepts new ones.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    public void onStop() {
        disposables.clear();
        super.onStop();
    }

}
