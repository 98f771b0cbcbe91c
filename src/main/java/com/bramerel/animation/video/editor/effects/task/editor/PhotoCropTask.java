/*
 * Crops one photo in an embedded uCrop fragment and passes the result on. onCreate reads the
 * PhotoPath and isFromEditVideo extras, prepares an empty output file in the app's private
 * imageDir, and adds the crop fragment. The done button asks the fragment to crop and save, and
 * the fragment reports back through onCropFinish. Depending on isFromEditVideo, that callback
 * either returns the cropped URI to the caller or opens SinglePhotoAssembleTask. If the path is
 * empty or yields no URI, no fragment is added and done does nothing.
 */
package com.bramerel.animation.video.editor.effects.task.editor;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.assemble.SinglePhotoAssembleTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropFragment;
import com.yalantis.ucrop.UCropFragmentCallback;

import java.io.File;
import java.io.IOException;

public class PhotoCropTask extends BaseTaskActivity implements UCropFragmentCallback {

    private UCropFragment cropFragment;
    /**
     * Stays empty when the extra is absent, which skips the whole crop setup below.
     */
    private String photoPath = "";
    private Activity activity;
    /**
     * A fixed name, so each crop writes over the same file in imageDir.
     */
    private String outputFileName = "CroppedPhoto.jpg";

    private boolean isFromEditVideo = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.task_crop_photo);
        ButterKnife.bind(this);

        activity = PhotoCropTask.this;
        loadAdBanner(activity);

        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("PhotoPath")) {
                photoPath = intent.getStringExtra("PhotoPath");
            }

            if (intent.hasExtra("isFromEditVideo")) {
                isFromEditVideo = intent.getBooleanExtra("isFromEditVideo", false);
            }
        }

        // Open Crop Fragment by Default
        if (photoPath != null && !photoPath.equals("")) {
            Uri sourceUri = CommonUtils.getFileUri(activity, photoPath);
            if (sourceUri != null) {

                ContextWrapper contextWrapper = new ContextWrapper(activity);
                File directory = contextWrapper.getDir("imageDir", Context.MODE_PRIVATE);
                File file = new File(directory, outputFileName);
                // Any earlier crop output is deleted so the crop writes into a fresh file; a
                // failure to create it is only logged.
                if (file.exists()) {
                    file.delete();
                }

                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Initialize Crop Helper
                UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(file));
                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                // Quality 100 is the least lossy JPEG setting.
                options.setCompressionQuality(100);
                uCrop = uCrop.withOptions(options);

                Intent fragmentIntent = uCrop.getIntent(PhotoCropTask.this);
                // The fragment takes its arguments from the extras of uCrop's own intent, which is
                // how the options set above reach it.
                cropFragment = uCrop.getFragment(fragmentIntent.getExtras());

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.fragment_container, cropFragment, "CropFragment")
                        .commit();
            }
        }
    }

    @OnClick({R.id.ivTaskBack, R.id.ivDone})
    public void onViewClicked(View view) {
        int id = view.getId();
        // Back and done are told apart by id; done acts only once the fragment is attached, so a
        // tap before that, or with no fragment, is ignored.
        if (id != R.id.ivDone) {
            if (id == R.id.ivTaskBack) {
                onBackPressed();
            }

        } else if (cropFragment != null && cropFragment.isAdded()) {
            cropFragment.cropAndSaveImage();
        }
    }

    /**
     * Empty, so no progress indicator is shown while uCrop works.
     */
    @Override
    public void loadingProgress(boolean showLoader) {
    }


    @Override
    public void onCropFinish(UCropFragment.UCropResult result) {

        // Result codes other than RESULT_OK and UCrop.RESULT_ERROR match no case and leave the
        // screen open.
        switch (result.mResultCode) {
            case RESULT_OK:
                final Uri resultUri = UCrop.getOutput(result.mResultData);
                if (resultUri != null) {

                    // From the video editor, the URI is returned with RESULT_OK; otherwise
                    // the next screen is started. Either way this activity finishes.
                    if (isFromEditVideo) {
                        setResult(RESULT_OK, new Intent().putExtra("croppedPhoto", resultUri.toString()));
                        finish();
                    } else {
                        startActivity(new Intent(activity, SinglePhotoAssembleTask.class).putExtra("croppedPhoto", resultUri.toString()));
                        finish();
                    }

                } else {
                    Toast.makeText(activity, R.string.cropped_image_retrieve_error, Toast.LENGTH_SHORT).show();
                }
                break;

            // The error's message is shown when uCrop supplies one, a generic message otherwise,
            // and the screen closes either way.
            case UCrop.RESULT_ERROR:
                final Throwable cropError = UCrop.getError(result.mResultData);
                if (cropError != null) {
                    Toast.makeText(activity, cropError.getMessage(), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, R.string.unexpected_error, Toast.LENGTH_SHORT).show();
                }
                finish();
                break;
        }
    }
}
