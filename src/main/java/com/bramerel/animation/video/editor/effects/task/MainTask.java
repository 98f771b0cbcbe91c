/*
 * Home screen activity offering four actions: open the pick-and-edit screen, open the saved
 * productions list, rate the app in the Play Store, or share it. The start and productions actions
 * first check storage permission through CommonUtils, each with its own request code. When the
 * permission is already granted, an interstitial ad is shown and navigation happens once it
 * closes. Otherwise the grant later arriving in onRequestPermissionsResult opens the screen
 * directly, matched by that code, while a refusal raises a single explanatory dialog guarded by
 * permissionDialogShown. Back presses open a custom exit dialog instead of closing the screen.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.production.AppProductionsListTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.display.ScreenUtils;
import com.bramerel.animation.video.editor.effects.util.logging.Logger;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.util.ads.NativeAdHelper;

public class MainTask extends BaseTaskActivity {
    /**
     * Set to this in onCreate and used as the Context for dialogs, ads and intents; it is null
     * before then.
     */
    Activity activity;
    /**
     * The two request codes must differ, because onRequestPermissionsResult chooses which screen
     * to open from the code alone.
     */
    private final int pickEditRequestCode = 0x00000011;
    private final int productionsRequestCode = 0x00000021;
    /**
     * True while a permission dialog is on screen, so a result with several refused permissions
     * raises one dialog, not one per permission; either dialog button resets it.
     */
    boolean permissionDialogShown = false;

    /**
     * Replaces the default back behaviour: super is never called, so this screen closes only
     * through the dialog's Exit button.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_exit_app);

        Window window = dialog.getWindow();

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // This first layout is overridden further down by the 90% width.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Neither back nor a tap outside can close the dialog, so the user must pick one of its
        // three buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // Written straight into the live attributes; the copy applied just below carries the
        // animation along with it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogEnterExitAnim;

        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();

        wlp.copyFrom(window.getAttributes());

        window.setAttributes(wlp);

        // Dialog width is 90% of the screen width, truncated to int; a 1080 px wide screen gives
        // 972 px, with the height fitting the content.
        int width = (int) (ScreenUtils.getScreenWidth() * 0.90);

        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.show();

        // These lookups rely on dialog_exit_app containing these ids; a missing id makes
        // findViewById return null and the calls that follow throw.
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(tvTitle.getTypeface(), Typeface.BOLD);
        Button btnCancel, btnExit, btnRateUs;

        btnCancel = dialog.findViewById(R.id.btnCancel);
        btnExit = dialog.findViewById(R.id.btnExit);
        btnRateUs = dialog.findViewById(R.id.btnRateUs);

        NativeAdHelper.loadNativeAd(activity, dialog);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }


            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity, not just this screen.
                finishAffinity();

            }
        });
        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is dismissed before leaving for the store, so it is not still showing
                // when the user comes back.
                CommonUtils.openInPlayStore(activity);

            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_main);
        // ButterKnife.bind wires the four home buttons to onViewClicked through
        // MainTask_ViewBinding, so it must come after setContentView has created those views.
        ButterKnife.bind(this);
        activity = this;
        loadAdBanner(activity);


    }

    /**
     * When every result is granted, opens the screen tied to requestCode. Otherwise each
     * permission is sorted into refused-but-askable or refused with no further prompts, and one
     * dialog is shown: it re-asks in the first case and sends the user to app settings in the
     * second.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty permissions array means the request was interrupted, so there is nothing to act
        // on.
        if (permissions.length == 0) {
            return;
        }
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            // A single result other than PERMISSION_GRANTED is enough to treat the whole request
            // as refused, and the scan stops there.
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
                // A true rationale flag means the user refused but can still be asked, so the
                // dialog shown here requests the permissions again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    Logger.log("denied", permission);
                    if (!permissionDialogShown) {
                        showPermissionDialog(true, requestCode);
                        permissionDialogShown = true;
                    }
                    //denied
                } else {
                    // Without a rationale, the permission is either already granted (another
                    // permission in the same request was the one refused) or refused with no
                    // further prompts allowed.
                    if (ActivityCompat.checkSelfPermission(
                            this,
                            permission) == PackageManager.PERMISSION_GRANTED) {
                        Logger.log("allowed", permission);
                        //allowed
                    } else {
                        //set to never ask again
                        Logger.log("set to never ask again", permission);
                        somePermissionsForeverDenied = true;

                    }
                }
            }
            // The settings dialog opens only if no re-ask dialog was already shown for this
            // result; with one permission askable and another permanently refused, the re-ask
            // dialog is the one shown.
            if (somePermissionsForeverDenied) {
                if (!permissionDialogShown) {
                    showPermissionDialog(false, requestCode);
                    permissionDialogShown = true;
                }

            }
        } else {
            // Reached only when every permission is granted; here the user goes straight to the
            // screen, without the interstitial shown on the click path.
            switch (requestCode) {

                case pickEditRequestCode:
                    openPickEditOption();
                    break;

                case productionsRequestCode:
                    openAppProductions();
                    break;

            }
        }
    }

    /**
     * With showDialogAgain true, Ok requests both storage permissions again under the same
     * requestCode, so a later grant lands in the same switch case. With false, Ok opens this app's
     * details page in system settings, because the system will not prompt again. Cancel only
     * clears permissionDialogShown.
     */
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
                        // The package URI built from getPackageName() selects this app's own
                        // settings page.
                        Intent detailPermissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                        detailPermissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(detailPermissionIntent);
                    }

                })
                .setPositiveButton("Cancel", (dialog, i) -> permissionDialogShown = false)
                .setCancelable(false)
                .create().show();
    }

    @OnClick({R.id.llStart, R.id.llCreation, R.id.llRate, R.id.llShare})
    public void onViewClicked(View view) {
        // A new ad manager is created for each click; nothing keeps it between clicks.
        InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
        switch (view.getId()) {
            case R.id.llStart:
                // When this returns false nothing opens now; the outcome comes back in
                // onRequestPermissionsResult with pickEditRequestCode.
                if (CommonUtils.checkStoragePermission(activity, pickEditRequestCode)) {
                    // Navigation waits for the ad's close callback, so the next screen opens only
                    // after the ad is dismissed.
                    interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            openPickEditOption();

                        }
                    });

                }


                break;
            case R.id.llCreation:
                if (CommonUtils.checkStoragePermission(activity, productionsRequestCode)) {
                    interstitialAdManager.showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            openAppProductions();

                        }
                    });

                }
                break;
            // Rate and share need no storage permission and show no ad.
            case R.id.llRate:
                CommonUtils.openInPlayStore(activity);
                break;
            case R.id.llShare:
                CommonUtils.shareApp(activity);
                break;
        }
    }

    private void openPickEditOption() {
        startActivity(new Intent(activity, PickEditOptionTask.class));
    }

    private void openAppProductions() {
        startActivity(new Intent(activity, AppProductionsListTask.class));
    }
}
