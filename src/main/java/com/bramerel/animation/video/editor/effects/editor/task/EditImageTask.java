/*
 * Runs the photo editor: onCreate builds seven feature pages in a non-swipeable pager, wires the
 * buttons and loads the photo once storage permission is held or granted. The public mode field is
 * shared with the fragments; CropFragment sets it to MODE_CROP in showCropPanel and back to
 * MODE_NONE in hideCropPanel, and onApplyClicked and onBackPressed dispatch on it. Edits come back
 * through changeMainBitmap, which keeps a linear history list with numberOfOperations as the
 * cursor, and undoRedo moves that cursor. isSaved records whether the shown state has been written
 * to output_path, and it decides both whether Save writes and whether Back asks before leaving.
 */
package com.bramerel.animation.video.editor.effects.editor.task;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.callback.Callback;
import com.bramerel.animation.video.editor.effects.editor.fragment.BaseFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.BrightnessFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.FilterFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.MainMenuFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.RotateFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.SaturationFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.StickerFragment;
import com.bramerel.animation.video.editor.effects.editor.fragment.crop.CropFragment;
import com.bramerel.animation.video.editor.effects.editor.utils.BitmapUtils;
import com.bramerel.animation.video.editor.effects.editor.utils.PermissionUtils;
import com.bramerel.animation.video.editor.effects.editor.view.BrightnessView;
import com.bramerel.animation.video.editor.effects.editor.view.CustomViewPager;
import com.bramerel.animation.video.editor.effects.editor.view.RotateImageView;
import com.bramerel.animation.video.editor.effects.editor.view.SaturationView;
import com.bramerel.animation.video.editor.effects.editor.view.StickyView;
import com.bramerel.animation.video.editor.effects.editor.view.imagezoom.ImageViewTouch;
import com.bramerel.animation.video.editor.effects.editor.view.imagezoom.ImageViewTouchBase;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

import butterknife.ButterKnife;

/**
 * The image editor for one photo (extra source_path). The bottom menu's page 0 lists the features
 * the *_feature extras turn on; each feature page is also its mode number. Save writes the photo
 * to output_path and returns it with source_path and is_image_edited.
 */
public class EditImageTask extends BaseTaskActivity implements Callback {
    /**
     * Used both for startActivityForResult and for the storage permission request;
     * onRequestPermissionsResult acts only on this code.
     */
    public static final int REQUEST_CODE = 9;
    /**
     * Each mode number equals its page position in the pages array built in onCreate, e.g. the
     * crop page is position 3, and hideCropPanel returns to position 0, so reordering the pages
     * means renumbering these.
     */
    public static final int MODE_NONE = 0, MODE_STICKERS = 1, MODE_FILTER = 2, MODE_CROP = 3,
            MODE_ROTATE = 4, MODE_BRIGHTNESS = 5, MODE_SATURATION = 6;
    /**
     * onRequestPermissionsResult looks only at the first entry of the results, the read
     * permission.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    View applyBtn;
    View btnSave;
    View ivTaskBack;
    /**
     * These views are public because fragments such as CropFragment drive them directly through
     * task.
     */
    public ImageViewTouch mainImage;
    /**
     * CropFragment calls showNext when opening its panel and showPrevious when closing it, so the
     * two calls must stay paired.
     */
    public ViewFlipper bannerFlipper;
    LinearLayout redoUndoPanel;
    public CustomViewPager bottomMenu;
    public StickyView stickyView;
    public CropImageView cropPanel;
    public RotateImageView rotatePanel;
    public BrightnessView brightnessView;
    public SaturationView saturationView;

    /**
     * MODE_NONE means no feature panel is open; only in that mode does undo or redo act.
     */
    public int mode = MODE_NONE;
    /**
     * The photo as currently shown; CropFragment reads it for the crop source and for the
     * FIT_IMAGE ratio.
     */
    public Bitmap mainBitmap;
    private String sourcePath;
    private String outputPath;
    /**
     * Entry 0 is the loaded photo; entries past the numberOfOperations index are states that redo
     * can bring back.
     */
    private final ArrayList<Bitmap> history = new ArrayList<>();
    /**
     * Cursor into history, so history.get(numberOfOperations) is the shown state; e.g. after two
     * edits and one undo it is 1 while history holds 3 bitmaps.
     */
    private int numberOfOperations;
    /**
     * Starts true so leaving an untouched photo skips the confirmation dialog.
     */
    private boolean isSaved = true;

    public MainMenuFragment mainMenuFragment;
    public StickerFragment stickerFragment;
    public FilterFragment filterFragment;
    public CropFragment cropFragment;
    public RotateFragment rotateFragment;
    public BrightnessFragment brightnessFragment;
    public SaturationFragment saturationFragment;

    public static void startForResult(Activity activity, Intent intent) {
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_edit_image);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // Optional extra; without it the orientation follows the manifest and device.
        if (intent.getBooleanExtra("force_portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        sourcePath = intent.getStringExtra("source_path");
        outputPath = intent.getStringExtra("output_path");

        // Only the main menu receives the extras, which carry the *_feature flags that choose its
        // entries.
        mainMenuFragment = MainMenuFragment.newInstance(intent.getExtras());
        stickerFragment = new StickerFragment();
        filterFragment = new FilterFragment();
        cropFragment = CropFragment.newInstance();
        rotateFragment = new RotateFragment();
        brightnessFragment = new BrightnessFragment();
        saturationFragment = new SaturationFragment();
        final BaseFragment[] pages = {mainMenuFragment, stickerFragment, filterFragment, cropFragment,
                rotateFragment, brightnessFragment, saturationFragment};
        // A limit equal to the page count keeps every feature fragment alive, so their views stay
        // ready whichever page is current.
        bottomMenu.setOffscreenPageLimit(pages.length);
        // With this behaviour only the current page is resumed; the others stop at started.
        bottomMenu.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances, so the fields above refer to the same fragments
                // the pager shows.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });

        applyBtn.setOnClickListener(v -> onApplyClicked());
        btnSave.setOnClickListener(v -> onSaveClicked());
        ivTaskBack.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btnUndo).setOnClickListener(v -> undoRedo(-1));
        findViewById(R.id.btnRedo).setOnClickListener(v -> undoRedo(1));

        // With permissions already held the photo loads now; otherwise loading waits for
        // onRequestPermissionsResult.
        if (PermissionUtils.hasPermissions(this, STORAGE)) {
            loadImage();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // An empty result, as from a cancelled request, counts as a denial and closes the
            // editor.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImage();
            } else {
                finish();
            }
        }
    }

    /** Decodes the photo sampled to about half the screen and makes it the first history entry. */
    private void loadImage() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Requests about half the screen size, e.g. 540 by 960 on a 1080 by 1920 screen, which
        // keeps the working bitmap small.
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(sourcePath, metrics.widthPixels / 2, metrics.heightPixels / 2);
        // The decoded photo becomes history entry 0 and is shown with pushUndo false, so it is not
        // counted as an edit.
        history.clear();
        history.add(bitmap);
        changeMainBitmap(bitmap, false);
    }

    /** Shows newBitmap as the photo; with pushUndo it counts as one more edit that undo can take back. */
    public void changeMainBitmap(Bitmap newBitmap, boolean pushUndo) {
        // A null bitmap changes nothing: history, cursor, isSaved and the view all stay as they
        // were.
        if (newBitmap == null) {
            return;
        }
        if (pushUndo) {
            // Drops the redo states beyond the cursor first; e.g. history A, B, C with cursor 1
            // loses C, then the new D is appended, giving A, B, D with cursor 2.
            while (history.size() > numberOfOperations + 1) {
                history.remove(history.size() - 1);
            }
            history.add(newBitmap);
            numberOfOperations++;
            isSaved = false;
        }
        mainBitmap = newBitmap;
        mainImage.setImageBitmap(mainBitmap);
        mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    /** step -1 undoes the last edit, +1 redoes the next one. */
    private void undoRedo(int step) {
        // E.g. with cursor 2 and three history entries, undo moves to 1, while redo would reach 3,
        // which is past the end and is ignored.
        int index = numberOfOperations + step;
        // Refused while a panel is open, so the photo cannot change under an edit in progress.
        if (mode != MODE_NONE || index < 0 || index >= history.size()) {
            return;
        }
        numberOfOperations = index;
        // Any move marks the photo unsaved, even one back to the state last written.
        isSaved = false;
        // pushUndo is false so moving through history never adds to it.
        changeMainBitmap(history.get(index), false);
    }

    private void onApplyClicked() {
        // Apply only acts while a panel is open; for MODE_CROP it starts CropFragment's save
        // chain, which commits through changeMainBitmap.
        switch (mode) {
            case MODE_STICKERS:
                stickerFragment.applyStickers();
                break;
            case MODE_FILTER:
                filterFragment.applyFilter();
                break;
            case MODE_CROP:
                cropFragment.saveImage();
                break;
            case MODE_ROTATE:
                rotateFragment.applyRotateImage();
                break;
            case MODE_BRIGHTNESS:
                brightnessFragment.applyBrightness();
                break;
            case MODE_SATURATION:
                saturationFragment.applySaturation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While a panel is open, Back closes that panel and the editor stays.
        switch (mode) {
            case MODE_STICKERS:
                stickerFragment.backToMain();
                return;
            case MODE_FILTER:
                filterFragment.backToMain();
                return;
            case MODE_CROP:
                cropFragment.hideCropPanel();
                return;
            case MODE_ROTATE:
                rotateFragment.backToMain();
                return;
            case MODE_BRIGHTNESS:
                brightnessFragment.backToMain();
                return;
            case MODE_SATURATION:
                saturationFragment.backToMain();
                return;
            default:
                break;
        }
        // Leaves without asking when the current state is already written or is the original
        // photo, e.g. after every edit has been undone.
        if (isSaved || numberOfOperations == 0) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this)
                .setMessage(R.string.edit_exit_without_save)
                .setPositiveButton(R.string.edit_yes, (dialog, which) -> finish())
                .setNegativeButton(R.string.edit_no, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void onSaveClicked() {
        // Writes only when the shown state is an edit not yet saved; otherwise it goes straight to
        // returning the result.
        if (numberOfOperations > 0 && !isSaved) {
            showLoading();
            // The write runs on the calling UI thread, between showing and hiding the wait dialog.
            boolean saved = BitmapUtils.saveBitmap(mainBitmap, outputPath);
            hideLoading();
            // On a failed write the editor stays open with isSaved unchanged, so the user can try
            // again.
            if (!saved) {
                Toast.makeText(this, R.string.edit_save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            isSaved = true;
        }
        onSaveTaskDone();
    }

    private void onSaveTaskDone() {
        Intent result = new Intent();
        result.putExtra("source_path", sourcePath);
        result.putExtra("output_path", outputPath);
        // Reports whether the cursor is past the original, so a photo with all edits undone
        // reports false.
        result.putExtra("is_image_edited", numberOfOperations > 0);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void showLoading() {
        // showLoading and hideLoading are the Callback methods that CropFragment's save chain
        // calls around the crop.
        showWaitDialog(this);
    }

    @Override
    public void hideLoading() {
        hideWaitDialog();
    }
}
