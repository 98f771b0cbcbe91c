/*
 * Screen where the user chooses to edit one photo, several photos, or a video. On creation it
 * starts two background copies: MelodyCopyTask first sets the shared storage paths in CommonUtils
 * and copies the default melody, then OperationCopyTask fills the operation folder from the app's
 * assets. Each pick button checks storage permission with its own request code, shows an
 * interstitial ad and opens the matching gallery once the ad closes. A grant arriving later in
 * onRequestPermissionsResult reruns the copies and opens the gallery directly. Directory names and
 * the file suffix come from native methods in native-lib.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.crypto.FileCrucials;
import com.bramerel.animation.video.editor.effects.crypto.StringCipher;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.task.gallery.VideoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.util.ads.NativeAdHelper;
import com.bramerel.animation.video.editor.effects.util.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PickEditOptionTask extends BaseTaskActivity {
    /**
     * Three distinct codes let onRequestPermissionsResult reopen the gallery that was asked for.
     */
    private final int pickSingleRequestCode = 0x00000121;
    private final int pickManyRequestCode = 0x00000312;
    private final int pickVideoRequestCode = 0x00000011;
    private Activity activity;
    boolean permissionDialogShown = false;

    /**
     * isPickSingle tells PhotoGalleryTask whether one photo or several may be chosen.
     */
    private void openPhotoGallery(boolean pickSingle) {
        startActivity(new Intent(activity, PhotoGalleryTask.class)
                .putExtra("isPickSingle", pickSingle));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_pick_edit_option);
        ButterKnife.bind(this);
        activity = this;

        // Runs on every creation, before any permission check.
        prepareAssets();
    }

    private void showPermissionDialog(boolean showDialogAgain, int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Required")
                .setMessage("You need to allow permission to access photos from your phone storage.")
                .setNegativeButton("Ok", (dialog, i) -> {
                    dialog.dismiss();
                    permissionDialogShown = false;
                    if (showDialogAgain) {
                        ActivityCompat.requestPermissions(activity, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                , Manifest.permission.READ_EXTERNAL_STORAGE
                        }, requestCode);
                    } else {
                        Intent detailPermissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        detailPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(detailPermissionIntent);
                    }

                })
                .setPositiveButton("Cancel", (dialog, i) -> permissionDialogShown = false)
                .setCancelable(false)
                .create().show();
    }

    /**
     * Counts the entries directly inside an asset path; a missing path, a null list or an
     * IOException all give 0.
     */
    private int countAssetFiles(String fileName) {
        try {
            String[] files = getAssets().list(fileName);
            return files != null ? files.length : 0;

        } catch (IOException ignored) {
        }
        return 0;
    }

    /**
     * Counts the entries in a directory on disk; listFiles returns null when the path is missing
     * or is not a directory, and that counts as 0, as does any exception.
     */
    private static int countFiles(String pathName) {
        try {
            File f = new File(pathName);
            File[] files = f.listFiles();
            return files != null ? files.length : 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Order matters: AsyncTask.execute runs onPreExecute synchronously on the calling thread, so
     * MelodyCopyTask sets CommonUtils.operationPath before OperationCopyTask's onPreExecute
     * creates that folder. Swapping these lines would read the path before it is set on a first
     * launch.
     */
    private void prepareAssets() {
        NativeAdHelper.loadNativeAd(activity, null);
        // Under the default serial executor, the two doInBackground copies also run one after the
        // other.
        new MelodyCopyTask().execute();
        new OperationCopyTask().execute();
    }

    /**
     * Same decision flow as MainTask's handler, but a full grant also reruns prepareAssets before
     * opening the requested gallery.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissions.length == 0) {
            return;
        }
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        if (!allPermissionsGranted) {
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {

                Logger.log("onRequestPermissionsResult", "Permissions ==>" + permission);
                // Rationale allowed means refused but still askable, so the dialog re-requests the
                // permissions under this requestCode.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Logger.log("denied", permission);
                    if (!permissionDialogShown) {
                        showPermissionDialog(true, requestCode);
                        permissionDialogShown = true;
                    }
                    //denied
                } else {
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            permission) == PackageManager.PERMISSION_GRANTED) {
                        Logger.log("allowed", permission);
                        //allowed
                    } else {
                        //set to never ask again
                        Logger.log("set to never ask again", permission);
                        // Refused, with no rationale and not granted: only the settings page can
                        // change it now.
                        somePermissionsForeverDenied = true;

                    }
                }
            }
            if (somePermissionsForeverDenied) {
                if (!permissionDialogShown) {
                    showPermissionDialog(false, requestCode);
                    permissionDialogShown = true;
                }

            }
        } else {
            // The copies are started again now that storage access is granted; files already
            // present are mostly skipped, though the default melody is rewritten each time.
            prepareAssets();
            switch (requestCode) {

                case pickSingleRequestCode:
                    openPhotoGallery(true);
                    break;
                case pickManyRequestCode:
                    openPhotoGallery(false);
                    break;
                case pickVideoRequestCode:
                    openVideoGallery();
                    break;


            }
        }
    }

    /**
     * Called by PickEditOptionTask_ViewBinding for btnPickSingle, btnPickMany and btnPickVideo.
     * When a permission check returns false nothing opens until onRequestPermissionsResult
     * receives the matching code.
     */
    @OnClick
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.btnPickSingle:
                if (CommonUtils.checkStoragePermission(activity, pickSingleRequestCode)) {
                    showAd(view);
                }
                break;
            case R.id.btnPickMany:
                if (CommonUtils.checkStoragePermission(activity, pickManyRequestCode)) {
                    showAd(view);
                }
                break;
            case R.id.btnPickVideo:
                if (CommonUtils.checkStoragePermission(activity, pickVideoRequestCode)) {
                    showAd(view);
                }
                break;
        }


    }

    /**
     * The clicked view is captured so the close callback can choose the gallery by the same id; an
     * id other than the three buttons opens nothing.
     */
    public void showAd(View view) {
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
        interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
            @Override
            public void onAdClosed() {
                switch (view.getId()) {
                    case R.id.btnPickSingle:
                        openPhotoGallery(true);
                        break;
                    case R.id.btnPickMany:
                        openPhotoGallery(false);
                        break;
                    case R.id.btnPickVideo:
                        openVideoGallery();
                        break;
                }


            }
        });
    }

    /**
     * Copies each folder under the operation assets into CommonUtils.operationPath: a renamed main
     * file, thumb.jpg, and the png_ subfolder. Each piece is copied only when missing, or, for the
     * png folder, when the file counts differ, so repeated runs mostly skip finished work.
     */
    public final class OperationCopyTask extends AsyncTask {

        String assetFolder = "operation";

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            // Set on the UI thread before the background copy reads it to name each copied main
            // file.
            CommonUtils.fileSuffix = StringCipher.transform(getFileSuffix());

            // Relies on MelodyCopyTask.onPreExecute having already set operationPath.
            File operationFolder = new File(CommonUtils.operationPath);
            if (!operationFolder.exists()) {
                //noinspection ResultOfMethodCallIgnored
                operationFolder.mkdirs();
            }
        }

        private Void copyOperationAssets() {
            try {
                String[] files = getAssets().list(assetFolder);

                if (files != null) {
                    for (String filename : files) {

                        String destFolderPath = CommonUtils.operationPath + File.separator + filename;

                        File destFolder = new File(destFolderPath);
                        // mkdir rather than mkdirs, so this succeeds only because onPreExecute
                        // already created the parent folder.
                        if (!destFolder.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            destFolder.mkdir();
                        }

                        String pngFolder = "";

                        String[] pngFolders = getAssets().list(assetFolder + File.separator + filename);

                        // If several entries start with png_, the last one listed wins; if none
                        // does, pngFolder stays empty and the png paths resolve to the item folder
                        // itself.
                        for (String entry : pngFolders) {
                            if (entry.startsWith("png_")) {
                                pngFolder = entry;
                            }
                        }

                        File pngDestFolder = new File(destFolderPath + File.separator + pngFolder);
                        if (!pngDestFolder.exists()) {
                            //noinspection ResultOfMethodCallIgnored
                            pngDestFolder.mkdir();
                        }

                        String fromThumbPath = assetFolder + File.separator + filename + File.separator + "thumb.jpg";
                        String destThumbPath = destFolderPath + File.separator + "thumb.jpg";

                        String pngSourcePath = assetFolder + File.separator + filename + File.separator + pngFolder;
                        String pngDestPath = destFolderPath + File.separator + pngFolder;

                        // The main file is a same-named asset inside its folder, e.g.
                        // operation/x/x, and on disk it becomes x followed by fileSuffix.
                        String fromZipPath = assetFolder + File.separator + filename + File.separator + filename;
                        String destZipPath = destFolderPath + File.separator + filename + CommonUtils.fileSuffix;

                        // copyCrucialFile is tried first; the plain asset copy below runs only
                        // when no file exists at destZipPath afterwards.
                        FileCrucials.copyCrucialFile(activity, fromZipPath, destZipPath);

                        File f = new File(destZipPath);
                        if (!f.exists()) {
                            CommonUtils.copyAssetFile(activity, fromZipPath, destZipPath);
                        }


                        File thumbFile = new File(destThumbPath);
                        if (!thumbFile.exists()) {
                            CommonUtils.copyAssetFile(activity, fromThumbPath, destThumbPath);
                        }

                        int assetFileCount = countAssetFiles(pngSourcePath);

                        int destFileCount = countFiles(pngDestPath);

                        // Completeness is judged by count alone: 12 assets against 12 files skips
                        // the copy, while 12 against 0 copies the whole folder; a changed file
                        // with the same count is not refreshed.
                        if (assetFileCount != destFileCount) {
                            CommonUtils.copyAssetFolder(activity, pngSourcePath, pngDestPath);
                        }

                    }
                }
            } catch (IOException e) {
                // An IOException ends the loop, so later folders stay uncopied until the next run.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return copyOperationAssets();
        }
    }

    /**
     * Sets every shared storage path in CommonUtils, then writes the raw default_melody resource
     * to default_melody.mp3 under melodyPath, replacing any earlier copy.
     */
    final class MelodyCopyTask extends AsyncTask {
        InputStream inputStream = null;
        FileOutputStream fout = null;

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            // Paths go under internal files storage when it exists, otherwise under the external
            // cache directory.
            File rootDir = (getFilesDir().exists() ? getFilesDir() : getExternalCacheDir());

            String rootPath = rootDir.getAbsolutePath();

            // These are static CommonUtils fields read outside this task; OperationCopyTask reads
            // operationPath from here.
            CommonUtils.alteredImagePath = rootPath + File.separator + getAlteredImageDir();
            CommonUtils.sequelPath = rootPath + File.separator + getSequelDir();
            CommonUtils.operationPath = rootPath + File.separator + getOperationDir();
            CommonUtils.operationZipPath = rootPath + File.separator + getOperationZIP();
            CommonUtils.melodyPath = rootPath + File.separator + getMelodyDir();
            CommonUtils.videoAssetPath = rootPath + File.separator + getVideoAssetDir();


            if (!new File(CommonUtils.melodyPath).exists()) {
                //noinspection ResultOfMethodCallIgnored
                new File(CommonUtils.melodyPath).mkdirs();
            }
        }

        private Void copyDefaultMelody() {
            try {
                inputStream = getResources().openRawResource(R.raw.default_melody);

                int size;
                byte[] buf = new byte[1024];

                fout = new FileOutputStream(CommonUtils.melodyPath + File.separator + "default_melody.mp3");

                // Copies in 1024-byte chunks until read returns -1; a 2500-byte resource is
                // written as 1024, 1024 and 452 bytes.
                while ((size = inputStream.read(buf)) > 0) {
                    fout.write(buf, 0, size);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here whether the copy succeeded or failed.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (fout != null) {
                        fout.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            return copyDefaultMelody();
        }
    }

    static {
        // Loaded when the class initialises, before any native getter below can be called; if the
        // library is absent, class initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    /**
     * These are implemented in native code, in the library loaded above.
     */
    public static native String getMelodyDir();

    public static native String getAlteredImageDir();

    public static native String getSequelDir();

    public static native String getOperationDir();

    public static native String getOperationZIP();

    public static native String getVideoAssetDir();

    /**
     * Its result passes through StringCipher.transform before use.
     */
    public static native String getFileSuffix();


    private void openVideoGallery() {
        startActivity(new Intent(activity, VideoGalleryTask.class));
    }
}
