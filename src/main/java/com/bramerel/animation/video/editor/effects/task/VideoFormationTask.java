/*
 * onCreate reads the preview, command, duration and output path from the launching Intent, then
 * starts FfmpegExecutor with a listener whose three callbacks drive the screen. Progress updates
 * the percentage label. On finish, the media library is refreshed for the output and an
 * interstitial is shown. Only after the ad closes are the work directories deleted, the static
 * photo lists cleared and the editor and gallery screens held in static fields finished, before
 * ShareAppProductionsTask opens. Back is ignored for the whole run.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.task.gallery.VideoGalleryTask;
import com.bramerel.animation.video.editor.effects.task.production.ShareAppProductionsTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.FfmpegExecutor;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.util.ads.NativeAdHelper;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Runs commandStr through FfmpegExecutor while showing a preview and a percentage, then clears the
 * working data and opens the share screen. A failed command tells the user and closes the screen.
 */
public class VideoFormationTask extends BaseTaskActivity {

    @BindView(R.id.ivPreview)
    AppCompatImageView ivPreview;
    @BindView(R.id.tvProgress)
    CommonTextView tvProgress;

    /**
     * Defaults used when the Intent lacks an extra; an empty commandStr still reaches runCommand,
     * as a single empty argument.
     */
    String commandStr = "";
    long duration = 0;
    String filePath = "";

    Activity activity;

    /**
     * Left empty so Back cannot leave mid-run; the screen closes only through onFinish or onError.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_video_formation);
        ButterKnife.bind(this);
        activity = this;
        NativeAdHelper.loadNativeAd(activity, null);

        if (getIntent() != null) {
            // Preview failures are swallowed so a bad or missing image never stops the command
            // from running.
            try {
                if (getIntent().hasExtra("previewPath")) {
                    String previewPath = getIntent().getStringExtra("previewPath");
                    if (previewPath != null) {
                        ivPreview.setImageURI(Uri.fromFile(new File(previewPath)));
                    }
                }
                // Applied after previewPath, so when both extras are present the decoded byte
                // array is what shows.
                if (getIntent().hasExtra("preview")) {
                    byte[] bitmapByteArray = getIntent().getByteArrayExtra("preview");
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length);
                    if (bitmap != null) {
                        ivPreview.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception ignored) {
            }
            if (getIntent().hasExtra("commandStr")) {
                commandStr = getIntent().getStringExtra("commandStr");
            }
            if (getIntent().hasExtra("duration")) {
                // duration must be sent as a string extra holding a decimal number; it is parsed
                // outside the preview try block.
                duration = Long.parseLong(getIntent().getStringExtra("duration"));
            }
            if (getIntent().hasExtra("filePath")) {
                filePath = getIntent().getStringExtra("filePath");
            }
        }
        FfmpegExecutor ffmpegExecutor = new FfmpegExecutor(activity);
        ffmpegExecutor.listener = new FfmpegExecutor.ProgressListener() {
            @Override
            public void onProgress(float per) {
                // per is a fraction: 0.437 gives 43 and "43%". The cast truncates, and a value
                // outside 0 to 1, such as 1.02 giving 102, leaves the label unchanged.
                int percentage = (int) (per * 100);
                if (percentage >= 0 && percentage <= 100)
                    tvProgress.setText(percentage + "%");
            }

            @Override
            public void onFinish() {

                hideProgressDialog();
                // The output path is handed to refreshMediaLibrary before the ad is shown.
                refreshMediaLibrary(activity, filePath);
                InterstitialAdManager adManager = new InterstitialAdManager();
                // All cleanup and navigation wait for onAdClosed, so the work files stay on disk
                // until the ad callback fires.
                adManager.showAd(activity,
                        new InterstitialAdManager.OnAdClosedListener() {
                            @Override
                            public void onAdClosed() {

                                // Clean up temporary files and close the editing screens
                                File file = new File(CommonUtils.sequelPath);
                                if (file.exists()) {
                                    try {
                                        FileUtils.deleteDirectory(file);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // The null and size checks leave alone a list that was never
                                // created or is already empty.
                                if (AlterPhotoTask.selectedPhotos != null && AlterPhotoTask.selectedPhotos.size() > 0) {
                                    AlterPhotoTask.selectedPhotos.clear();
                                }

                                if (PhotoGalleryTask.resultPhotos != null && PhotoGalleryTask.resultPhotos.size() > 0) {
                                    PhotoGalleryTask.resultPhotos.clear();
                                }
                                // outputDir is inherited rather than declared here, and is removed
                                // along with sequelPath.
                                File file1 = new File(outputDir);
                                if (file1.exists()) {
                                    try {
                                        FileUtils.deleteDirectory(file1);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Each earlier screen is finished only if its static reference is
                                // set, so those screens are closed before the share screen opens.
                                if (AlterPhotoTask.currentActivity != null) {
                                    AlterPhotoTask.currentActivity.finish();
                                }
                                if (PhotoGalleryTask.activity != null) {
                                    PhotoGalleryTask.activity.finish();
                                }
                                if (VideoGalleryTask.activity != null) {
                                    VideoGalleryTask.activity.finish();
                                }
                                Intent shareTask = new Intent(activity, ShareAppProductionsTask.class)
                                        .putExtra("isFromSave", true)
                                        .putExtra("savedVidPath", filePath);
                                startActivity(shareTask);
                                // Finishing here means Back from the share screen does not return
                                // to this progress view.
                                finish();
                            }
                        });
            }

            @Override
            public void onError() {
                // On failure the user is told and this screen closes, back to the screen that opened
                // the assemble screen (which finished when it handed over the command).
                hideProgressDialog();
                tvProgress.setVisibility(View.GONE);
                Toast.makeText(activity, R.string.went_wrong, Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        // The command is split on single spaces, so no argument may contain one: "-i a.mp4
        // out.mp4" becomes three arguments.
        ffmpegExecutor.runCommand(commandStr.split(" "), duration, ffmpegExecutor.listener);
    }
}
