package com.bramerel.animation.video.editor.effects.util.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.h;
import com.google.android.gms.internal.ads.dkg;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

public final class RewardedAdManager {
    public static com.google.android.gms.ads.reward.c_2 rewardedAd;
    public static h interstitialAd;
    public static d_2 adRequest;
    public static CountDownTimer countDownTimer;
    public Dialog loadingDialog;
    public static RewardListener listener;
    public Context context;
    public boolean rewarded = false;

    protected final void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public final void loadRewardedAd(final Context context) {
        rewardedAd = dkg.a()
                .a(context);
        d_2 aR = new d_2.a_2().a("B3EEABB8EE11C2BE770B684D95219ECB").a("882DA2C29EEA8F4B8D96EF5C7B895484")
                .a("914F29368CA33B96715143FE4169E43E").a("1D6B3A0EB5837FEB0011845658395325").a();

        rewardedAd.a(new com.google.android.gms.ads.reward.d_2() {
            @Override
            public void b() {
                rewarded = false;
            }

            @Override
            public void a() {
            }

            @Override
            public void a(com.google.android.gms.ads.reward.b_2 reward) {
                rewarded = true;
            }

            @Override
            public void d() {
                loadRewardedAd(context);
                if (listener != null) {
                    listener.onResult(rewarded);
                }
            }

            @Override
            public void e() {
            }

            @Override
            public void f() {
            }

            @Override
            public void c() {
            }

            @Override
            public void a(int errorCode) {
                loadRewardedAd(context);
            }
        });
        rewardedAd.a(context
                        .getResources().getString(R.string.reward_ad_id),
                aR);

    }

    public final void showRewardedAd(final Context c, final RewardListener listener) {
        context = c;
        RewardedAdManager.listener = listener;
        rewarded = false;
        if (rewardedAd != null && rewardedAd.a()) {
            rewardedAd.b();
        } else {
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
                    if (rewardedAd != null && rewardedAd.a()) {
                        dismissLoading();
                        rewardedAd.b();

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                    }
                }

                @Override
                public void onFinish() {
                    dismissLoading();

                    RewardedAdManager.listener = listener;
                    if (interstitialAd != null && interstitialAd.a.a()) {
                        interstitialAd.a.c();
                        return;
                    }
                    loadRewardedAd(c);
                    if (RewardedAdManager.listener != null) {
                        RewardedAdManager.listener.onFinished();
                    }
                }
            };
            countDownTimer.start();
        }
    }

    public final void loadInterstitialAd(final Context context) {
        interstitialAd = new h(context);
        interstitialAd.a(context.getResources().getString(
                R.string.interstitial_ad_id));

        adRequest = new d_2.a_2().a("B3EEABB8EE11C2BE770B684D95219ECB").a("882DA2C29EEA8F4B8D96EF5C7B895484")
                .a("914F29368CA33B96715143FE4169E43E").a("1D6B3A0EB5837FEB0011845658395325").a();

        interstitialAd.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void a(int errorCode) {
                dismissLoading();
                loadRewardedAd(context);
                if (listener != null) {
                    listener.onFinished();
                }
            }

            @Override
            public void a() {
            }

            @Override
            public void e() {
            }

            @Override
            public void b() {
            }

            @Override
            public void d() {
            }

            @Override
            public void c() {
                if (listener != null) {
                    listener.onResult(true);
                }

                loadRewardedAd(context);
                loadInterstitialAd(context);
            }
        });

        interstitialAd.a(adRequest);
    }

    public interface RewardListener {

        public void onResult(boolean resultType);

        public void onFinished();

    }
}
