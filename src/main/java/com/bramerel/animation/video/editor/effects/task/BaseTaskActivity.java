/*
 * Base activity that task screens extend for shared helpers: snapshotting a view into a square PNG
 * sized for video output, creating timestamped MP4 paths, finding a subfolder under the operation
 * path, registering files with the media scanner, and showing wait, progress and premium dialogs
 * plus a banner ad. The wait and progress dialogs are built on their first show and kept in fields
 * for reuse, and each show also asks NativeAdHelper to load an ad into that dialog.
 * setProgressPercent writes into the label that showProgressDialog creates, so it must come after
 * the first showProgressDialog call.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.StorageConfig;
import com.bramerel.animation.video.editor.effects.util.ads.NativeAdHelper;
import com.bramerel.animation.video.editor.effects.util.display.ScreenUtils;
import com.bramerel.animation.video.editor.effects.util.network.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseTaskActivity extends AppCompatActivity {

    protected String paperType = "paper";
    public String noOperation = "aaaa";
    /**
     * Target directory for saveBitmap. It is public and non-final, so a subclass or caller can
     * redirect snapshots before calling saveViewAsImage.
     */
    public String outputDir = CommonUtils.videoAssetPath;
    public String savedPath = "";
    /**
     * premiumDialog is replaced on every showPremiumDialog call, while progressDialog and
     * waitDialog are created once and then reused.
     */
    protected Dialog premiumDialog, progressDialog, waitDialog;
    /**
     * Assigned only inside showProgressDialog and null until that runs.
     */
    protected TextView progressText;
    /**
     * Holds the callback from the most recent showPremiumDialog call.
     */
    private ActionCallback listener;

    /**
     * Creates the output directory with any missing parents, then writes the bitmap as PNG under a
     * millisecond-timestamp name. On IOException the stack trace is printed and the same path is
     * still returned, so the path alone does not show that the file was written. PNG is lossless,
     * so the quality argument 100 has no effect.
     */
    private String saveBitmap(Bitmap bitmap) {
        if (!new File(this.outputDir).exists()) {
            new File(this.outputDir).mkdirs();
        }
        String fName = this.outputDir + File.separator + System.currentTimeMillis() + ".png";
        try (FileOutputStream outputStream = new FileOutputStream(fName)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fName;
    }

    /**
     * Returns the name of the first directory entry listed in operationPath/filename. It returns
     * an empty string if that folder does not exist or holds no subdirectory. File.listFiles gives
     * no ordering guarantee, so when there are several subfolders the one picked is not fixed.
     */
    public static String findSubfolderName(String filename) {
        String subfolderName = "";
        File directory = new File(CommonUtils.operationPath + File.separator + filename);
        if (directory.exists()) {
            File[] contents = directory.listFiles();
            for (File item : contents) {
                if (item.isDirectory()) {
                    subfolderName = item.getName();
                    break;
                }
            }
        }
        return subfolderName;
    }

    /**
     * mkdir creates only the last level, so the parent of StorageConfig.outputDir must already
     * exist. The name has one-second resolution: two calls within the same second yield the same
     * path, and the existing file is reused rather than created again.
     */
    public static String createVideoFile() {
        File outVideoDir = new File(StorageConfig.outputDir);
        if (!outVideoDir.exists()) {
            outVideoDir.mkdir();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(outVideoDir, "Video" + timeStamp + ".mp4");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * The view must already be measured, because its measured size sets the snapshot size. The
     * result is a square of StorageConfig.defaultVideoSize pixels, saved through saveBitmap.
     */
    public final String saveViewAsImage(View view) {
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(returnedBitmap));
        int outputWidth = StorageConfig.defaultVideoSize;
        int outputHeight = StorageConfig.defaultVideoSize;
        // Scale the snapshot to fill the output size, centered
        float xScale = (float) outputWidth / returnedBitmap.getWidth();
        float yScale = (float) outputHeight / returnedBitmap.getHeight();
        // Taking the larger ratio makes the image cover the whole square, and the longer side
        // overflows and is cropped. Example with a 1080x1920 view and an output size of 720:
        // xScale 0.667, yScale 0.375, scale 0.667, giving 720x1280 with left 0 and top -280, so
        // 280 px are cut from the top and from the bottom.
        float scale = Math.max(xScale, yScale);
        float scaledWidth = scale * returnedBitmap.getWidth();
        float scaledHeight = scale * returnedBitmap.getHeight();
        float left = (outputWidth - scaledWidth) / 2;
        float top = (outputHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        Bitmap scaledBitmap = Bitmap.createBitmap(outputWidth, outputHeight, returnedBitmap.getConfig());
        new Canvas(scaledBitmap).drawBitmap(returnedBitmap, null, targetRect, null);
        // The full-size snapshot is not needed once it is drawn into scaledBitmap, so recycling
        // frees its pixels before the PNG is encoded.
        returnedBitmap.recycle();
        System.gc();
        return saveBitmap(scaledBitmap);
    }

    /**
     * Skipped while the activity is finishing, so no dismiss is attempted on a window being torn
     * down. It does nothing if the dialog was never shown.
     */
    public final void hideWaitDialog() {
        if (!isFinishing() && this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
    }

    public final void setProgressPercent(int percent) {
        this.progressText.setText(percent + "%");
    }

    /**
     * The dialog is built once and reused. loadNativeAd runs on every call, even when the dialog
     * is already showing, and in that case the dialog stays as it is.
     */
    public final void showWaitDialog(Activity activity) {
        if (this.waitDialog == null) {
            this.waitDialog = CommonUtils.createProgressDialog(activity);
            this.waitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogEnterExitAnim;
        }
        NativeAdHelper.loadNativeAd(activity, this.waitDialog);
        if (!isFinishing() && this.waitDialog != null && !this.waitDialog.isShowing()) {
            this.waitDialog.show();
        }
    }

    /**
     * Builds a new dialog on each call. It is not cancelable and ignores outside touches, so only
     * its two buttons close it. Cancel only dismisses it; Watch dismisses it and then calls
     * onConfirm on the listener passed to this call.
     */
    public final void showPremiumDialog(Activity activity, String header, String message, ActionCallback listener) {
        this.listener = listener;
        this.premiumDialog = new Dialog(activity);
        this.premiumDialog.requestWindowFeature(1);
        this.premiumDialog.setContentView(R.layout.dialog_premium);
        Window window = this.premiumDialog.getWindow();
        window.setSoftInputMode(3);
        window.setLayout(-1, -2);
        window.setGravity(17);
        window.setBackgroundDrawable(new ColorDrawable(0));
        this.premiumDialog.setCancelable(false);
        this.premiumDialog.setCanceledOnTouchOutside(false);
        this.premiumDialog.getWindow().getAttributes().windowAnimations = R.style.DialogEnterExitAnim;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        window.setAttributes(lp);
        // Narrows the width to 90% of the screen after the copied attributes are applied, e.g. 972
        // px on a screen 1080 px wide.
        window.setLayout((int) (((double) ScreenUtils.getScreenWidth()) * 0.9d), -2);
        this.premiumDialog.show();
        // Captured so the click handlers dismiss this dialog even if a later call replaces
        // premiumDialog.
        final Dialog dialog = this.premiumDialog;
        TextView tvTitle = (TextView) this.premiumDialog.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(tvTitle.getTypeface(), 1);
        tvTitle.setText(String.valueOf(header));
        ((TextView) this.premiumDialog.findViewById(R.id.tvMsg)).setText(String.valueOf(message));
        Button btnWatch = (Button) this.premiumDialog.findViewById(R.id.btnWatch);
        Button btnCancel = (Button) this.premiumDialog.findViewById(R.id.btnCancel);
        NativeAdHelper.loadNativeAd(activity, this.premiumDialog);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        btnWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // This is the method parameter, not the field, so a later showPremiumDialog call
                // does not change which callback this button fires.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    /**
     * scanFile indexes the single given file. Its completion callback does nothing, so callers get
     * no signal when the scan ends.
     */
    public final void refreshMediaLibrary(Context context, String filePath) {
        MediaScannerConnection.scanFile(context, new String[]{filePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public final void onScanCompleted(String path, Uri uri) {
            }
        });
        // The broadcast is sent only when external storage is not emulated.
        if (!Environment.isExternalStorageEmulated()) {
            // Newer devices refuse this system broadcast to apps; the scan above has the file indexed then.
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public final void hideProgressDialog() {
        if (!isFinishing() && this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * The first call inflates dialog_progress, keeps its percent label in progressText and sets it
     * to 0%. Later calls reuse the dialog without resetting the label, so it shows the last value
     * set.
     */
    public final void showProgressDialog(Activity activity) {
        if (this.progressDialog == null) {
            this.progressDialog = new Dialog(activity, R.style.DialogTheme);
            this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
            this.progressDialog.setContentView(view);
            this.progressText = view.findViewById(R.id.tvProgress);
            this.progressText.setText("0%");
            this.progressDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Not cancelable, so the back key cannot dismiss it and only hideProgressDialog closes
            // it.
            this.progressDialog.setCancelable(false);
            this.progressDialog.getWindow().getAttributes().windowAnimations = R.style.DialogEnterExitAnim;
        }
        NativeAdHelper.loadNativeAd(activity, this.progressDialog);
        if (!isFinishing() && this.progressDialog != null && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
        }
    }

    /**
     * Expects the activity's layout to contain a view with id adView. Without a network connection
     * the banner is hidden at once. Otherwise it stays as laid out until the load succeeds and
     * shows it, or fails and hides it. Any exception here is printed and swallowed, so a banner
     * problem does not break the screen.
     */
    protected final void loadAdBanner(Activity activity) {
        try {
            final AdView adView = activity.findViewById(R.id.adView);
            if (NetworkChecker.isNetworkAvailable(activity)) {
                adView.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                adView.setAdListener(new AdListener() {
                    @Override
                    public final void onAdLoaded() {
                        super.onAdLoaded();
                        adView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public final void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        adView.setVisibility(View.GONE);
                    }

                    @Override
                    public final void onAdOpened() {
                        super.onAdOpened();
                    }

                    @Override
                    public final void onAdClosed() {
                        super.onAdClosed();
                    }

                    @Override
                    public final void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }
                });
                // Returning here skips the hide below once a load has been started.
                return;
            }
            adView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback fired by the premium dialog's Watch button after the dialog closes.
     */
    public interface ActionCallback {
        void onConfirm();
    }
}
