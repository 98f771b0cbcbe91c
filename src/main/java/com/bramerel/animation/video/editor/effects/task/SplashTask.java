/*
 * Decides what the launch screen does next from an update-info response, and on most paths fetches
 * an access token before opening MainTask. onCreate requests the update info when a network is
 * available. The response type then chooses between showing the update panel, calling fetchToken,
 * or calling openMain, and any failure or empty result falls back to openMain. The panel's skip
 * button also leads to fetchToken, and every outcome of fetchToken ends in openMain, which waits
 * two seconds before starting MainTask. A receiver registered in onCreate stores a referral string
 * that fetchToken later sends, and updateInfo is shared by the response handler, showUpdateView
 * and the download button.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.api.ApiClient;
import com.bramerel.animation.video.editor.effects.model.ApiResponse;
import com.bramerel.animation.video.editor.effects.model.UpdateInfo;
import com.bramerel.animation.video.editor.effects.crypto.Decode;
import com.bramerel.animation.video.editor.effects.crypto.Encode;
import com.bramerel.animation.video.editor.effects.util.PrefManager;
import com.bramerel.animation.video.editor.effects.util.network.NetworkChecker;
import com.bramerel.animation.video.editor.effects.view.CommonButton;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashTask extends BaseTaskActivity {

    @BindView(R.id.btnDownload)
    CommonButton btnDownload;
    @BindView(R.id.btnSkip)
    CommonButton btnSkip;
    @BindView(R.id.llSplash)
    ConstraintLayout llSplash;
    @BindView(R.id.tvUpdAppname)
    CommonTextView tvUpdAppname;
    @BindView(R.id.tvUpdDesc)
    CommonTextView tvUpdDesc;
    @BindView(R.id.llUpdate)
    LinearLayout llUpdate;
    /**
     * Assigned only inside the update-info response handler and never cleared afterwards, which is
     * why the download handler checks it for null before reading the URL.
     */
    UpdateInfo updateInfo;
    /**
     * Holds this activity so the anonymous callbacks and the delayed Runnable can use it as a
     * Context.
     */
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_splash);
        ButterKnife.bind(this);
        activity = this;
        // Without a network the update request is never made and the splash goes straight to
        // openMain.
        if (NetworkChecker.isNetworkAvailable(activity)) {
            try {
                // The callback runs later, so onCreate carries on to the receiver registration
                // below before any response arrives.
                ApiClient.getService().getUpdateInfo().enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.equals("")) {
                            if (response.isSuccessful()) {
                                try {
                                    String strResponse = response.body().string();
                                    if (strResponse != null && !strResponse.equals("")) {
                                        // The update info is parsed as plain JSON, unlike the
                                        // token response in fetchToken, which is decrypted first.
                                        updateInfo = new Gson().fromJson(strResponse, UpdateInfo.class);
                                        // A false status, a null parse result or a null type skips
                                        // the switch and reaches the openMain call after the try
                                        // block.
                                        if (updateInfo != null && updateInfo.status) {
                                            if (updateInfo.type != null) {
                                                // The type is matched case-insensitively, so "Force"
                                                // and "FORCE" take the same branch, and any unlisted
                                                // type opens the main screen.
                                                switch (updateInfo.type.toLowerCase()) {
                                                    // "move" always shows the panel, whatever the
                                                    // installed version, with only the download button,
                                                    // because showUpdateView leaves the skip button
                                                    // alone for this type.
                                                    case "move":
                                                        llSplash.setVisibility(View.GONE);
                                                        llUpdate.setVisibility(View.VISIBLE);
                                                        btnDownload.setVisibility(View.VISIBLE);
                                                        btnSkip.setVisibility(View.GONE);
                                                        showUpdateView();
                                                        break;
                                                    // These two types share one branch, so whether a
                                                    // skip button appears is decided by skipText in
                                                    // showUpdateView, not by the type name.
                                                    case "force":
                                                    case "skip":
                                                        // Offer the update only when the installed version is older
                                                        try {
                                                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                                            // versionCode arrives as a string. A non-numeric
                                                            // value throws NumberFormatException, which the
                                                            // outer catch logs before falling through to
                                                            // openMain. Example: installed 12 with server "13"
                                                            // shows the panel, while server "12" goes straight
                                                            // to fetchToken.
                                                            if (pInfo.versionCode < Integer.parseInt(updateInfo.versionCode)) {
                                                                showUpdateView();
                                                            } else {
                                                                fetchToken();
                                                            }
                                                        } catch (PackageManager.NameNotFoundException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                        break;
                                                    // "normal" shows no panel and goes straight to the
                                                    // token request.
                                                    case "normal":
                                                        fetchToken();
                                                        break;
                                                    default:
                                                        openMain();
                                                        break;
                                                }
                                                // Each type has already chosen its next step, so
                                                // openMain must not also run here.
                                                return;
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached when the response was unsuccessful, had an empty or unparsable
                        // body, or carried a false status or no type.
                        openMain();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        openMain();
                    }
                });
            } catch (Exception e1) {
                // Covers exceptions thrown while building or enqueueing the request, which would
                // otherwise leave the splash with nowhere to go.
                e1.printStackTrace();
                openMain();
            }
        } else {
            openMain();
        }
        // The filter matches only the "referral" action, and RECEIVER_NOT_EXPORTED stops other
        // apps from delivering to this receiver.
        if (referralReceiver != null) {
            ContextCompat.registerReceiver(this, referralReceiver, new IntentFilter("referral"), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is wrapped
            // and super.onDestroy still runs.
            unregisterReceiver(referralReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Handler() binds to the calling thread's Looper, here the main thread, and after 2000 ms
     * starts MainTask and finishes the splash so Back does not return to it.
     */
    void openMain() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(activity, MainTask.class);
                startActivity(intent);
                finish();
            }
        }, 2000);
    }

    /**
     * Swaps the splash for the update panel and fills in the texts from updateInfo, keeping the
     * layout's own text for any field the server left empty. It needs updateInfo and its type to
     * be non-null.
     */
    void showUpdateView() {
        llSplash.setVisibility(View.GONE);
        llUpdate.setVisibility(View.VISIBLE);
        btnDownload.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(updateInfo.appName))
            tvUpdAppname.setText(updateInfo.appName);
        if (!TextUtils.isEmpty(updateInfo.description))
            tvUpdDesc.setText(updateInfo.description);
        if (!TextUtils.isEmpty(updateInfo.downloadText))
            btnDownload.setText(updateInfo.downloadText);
        if (!TextUtils.isEmpty(updateInfo.skipText))
            btnSkip.setText(updateInfo.skipText);
        // For "move" the caller has already hidden btnSkip. For other types the skip button
        // appears only with a non-empty skipText: "Later" shows a "Later" button, while an empty
        // value hides it.
        if (!updateInfo.type.equalsIgnoreCase("move")) {
            if (!TextUtils.isEmpty(updateInfo.skipText)) {
                btnSkip.setVisibility(View.VISIBLE);
                btnSkip.setText(updateInfo.skipText);
            } else {
                btnSkip.setVisibility(View.GONE);
            }
        }
    }


    @OnClick({R.id.btnDownload, R.id.btnSkip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnDownload:
                if (updateInfo != null) {
                    // Opens the URL in whatever app handles ACTION_VIEW. The splash is not
                    // finished, so the user can come back to the panel.
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.url));
                    startActivity(webIntent);
                }
                break;
            case R.id.btnSkip:
                // Skipping continues as if no update applied: fetch the token, then open MainTask,
                // once however often the button is tapped.
                btnSkip.setEnabled(false);
                fetchToken();
                break;
        }
    }

    /**
     * Stores the "referral" extra from an in-app broadcast so fetchToken can send it with the
     * token request.
     */
    BroadcastReceiver referralReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("PlayReferral", "broadcastReceiver_In----");
            // Overwrites any earlier stored referral. fetchToken reads the value back under
            // REFERRAL_KEY.
            String referrer = intent.getExtras().getString("referral");
            PrefManager.setPref(activity, PrefManager.REFERRAL_KEY, referrer);
            Log.e("PlayReferral", "broadcastReceiver_codea------------" + referrer);
        }
    };

    /**
     * Sends the device ID and the stored referral code, each encrypted with Encode only when
     * non-empty, and keeps the returned token re-encrypted under TOKEN_KEY. Every branch,
     * including errors, ends in openMain.
     */
    void fetchToken() {
        Encode mEncode = new Encode();
        String android_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to "" when no referral broadcast was ever received, and an empty code is sent
        // as it is.
        String referralCode = PrefManager.getPrefWithDefault(getApplicationContext(), PrefManager.REFERRAL_KEY, "");
        try {
            if (referralCode != null && !referralCode.equals("")) {
                referralCode = Encode.encodeToString(mEncode.encrypt(referralCode));
            }
            if (android_id != null && !android_id.equals("")) {
                android_id = Encode.encodeToString(mEncode.encrypt(android_id));
            }

            if (NetworkChecker.isNetworkAvailable(getApplicationContext())) {
                ApiClient.getService().getToken(android_id, referralCode).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.equals("")) {
                            if (response.isSuccessful()) {
                                try {
                                    String strResponse = response.body().string();
                                    if (strResponse != null && !strResponse.equals("")) {
                                        // The token response body is encrypted text; Decode turns
                                        // it back into the JSON that Gson parses next.
                                        String strDecodedResponse 	= new String(new Decode().decrypt(strResponse));
                                        if (!strDecodedResponse.equals("")) {
                                            ApiResponse apiResponse = new Gson().fromJson(strDecodedResponse, ApiResponse.class);
                                            // A false status leaves any previously stored token as
                                            // it was, and the screen still moves on.
                                            if (apiResponse.status) {
                                                PrefManager.setPref(activity, PrefManager.TOKEN_KEY, Encode.encodeToString(mEncode.encrypt(apiResponse.token)));
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Runs whether or not a token was stored, so a bad token response still
                        // reaches MainTask.
                        openMain();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        openMain();
                    }
                });
            } else {
                openMain();
            }
        } catch (Exception e) {
            // Reached when encrypting the ID or referral fails before any request is made.
            e.printStackTrace();
            openMain();
        }
    }
}
