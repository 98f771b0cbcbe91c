/*
 * Shows a rewarded video ad, falls back to an interstitial, and reports the outcome through a
 * static RewardListener. loadRewardedAd and loadInterstitialAd each fetch an ad and register
 * listeners that reload after use or failure. showRewardedAd stores the listener and shows the
 * rewarded ad if it is loaded. Otherwise it shows a progress dialog and polls for up to four
 * seconds, then shows a loaded interstitial or reports onFinished. The ads, request, timer and
 * listener are static and shared, while the dialog, context and reward flag belong to each
 * instance.
 */
package com.bramerel.animation.video.editor.effects.util.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

public final class RewardedAdManager {
    public static RewardedVideoAd rewardedAd;
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static CountDownTimer countDownTimer;
    public Dialog loadingDialog;
    public static RewardListener listener;
    public Context context;
    /**
     * Written by the rewarded-ad listener that this instance's loadRewardedAd registered, and
     * passed to onResult when the ad closes.
     */
    public boolean rewarded = false;

    protected final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void loadRewardedAd(final Context context) {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        AdRequest aR = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("88AB42A55F999E7F8AC46A4305AFF84D")
                .addTestDevice("91ADD0396B6AABF02BEB37F7099E6AD2").addTestDevice("1D23AB5D9DDC0E0A0C6ECA794AFA246D").build();

        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                // Reset on open so a reward from an earlier showing does not carry over.
                rewarded = false;
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewarded(RewardItem reward) {
                // Example: closing before this fires leaves the flag false, so the caller gets
                // onResult(false).
                rewarded = true;
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // A rewarded ad that has been shown is replaced by starting a new load before the
                // caller is told the result.
                loadRewardedAd(context);
                if (listener != null) {
                    listener.onResult(rewarded);
                    listener = null;
                }
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                loadRewardedAd(context);
            }
        });
        rewardedAd.loadAd(context
                        .getResources().getString(R.string.reward_ad_id),
                aR);

    }

    public final void showRewardedAd(final Context c, final RewardListener listener) {
        context = c;
        RewardedAdManager.listener = listener;
        rewarded = false;
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            // Precondition: when no ad is loaded, c must be an Activity, because it is cast for
            // the dialog and the finishing check.
            Activity activity = (Activity) c;
            if (loadingDialog == null) {
                loadingDialog = CommonUtils.createProgressDialog(activity);
            }
            if (!activity.isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing())
                    loadingDialog.show();
            }

            // wait up to 4 seconds for the rewarded ad, then fall back to the interstitial
            countDownTimer = new CountDownTimer(4000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Checked about every 500 ms of the 4000 ms window, so roughly eight checks
                    // happen before onFinish.
                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        dismissLoading();
                        rewardedAd.show();

                        // Cancelling stops onFinish from also running the fallback once the
                        // rewarded ad is already on screen.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dismissLoading();

                    // Restores this call's listener in the static field, because another callback
                    // may have cleared or replaced it during the wait.
                    RewardedAdManager.listener = listener;
                    // The interstitial's close callback reports onResult(true), so watching the
                    // fallback counts as earning the reward.
                    if (interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        return;
                    }
                    // No ad could be shown, so a new rewarded load starts and the caller gets
                    // onFinished rather than onResult; the listener is not cleared here.
                    loadRewardedAd(c);
                    if (RewardedAdManager.listener != null) {
                        RewardedAdManager.listener.onFinished();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    /**
     * Without a prior call, interstitialAd is null and the fallback in showRewardedAd goes
     * straight to onFinished.
     */
    public final void loadInterstitialAd(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(
                R.string.interstitial_ad_id));

        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("88AB42A55F999E7F8AC46A4305AFF84D")
                .addTestDevice("91ADD0396B6AABF02BEB37F7099E6AD2").addTestDevice("1D23AB5D9DDC0E0A0C6ECA794AFA246D").build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed interstitial closes the progress dialog, restarts the rewarded load and
                // reports onFinished without clearing the listener; no interstitial reload is
                // started here.
                dismissLoading();
                loadRewardedAd(context);
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onResult(true);
                    listener = null;
                }

                // Both ads are requested again, so the next showing has a rewarded ad and a
                // fallback on the way.
                loadRewardedAd(context);
                loadInterstitialAd(context);
            }
        });

        interstitialAd.loadAd(adRequest);
    }

    public interface RewardListener {

        public void onResult(boolean resultType);

        public void onFinished();

    }
}
