package com.bramerel.animation.video.editor.effects.util.ads;

import android.content.Context;

import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.h;
import com.bramerel.animation.video.editor.effects.R;

public final class InterstitialAdManager {
    public static h interstitialAd;
    public static d_2 adRequest;
    public static OnAdClosedListener closeListener;
    public static Context appContext;

    public final void loadAd(final Context context) {
        interstitialAd = new h(context);
        interstitialAd.a(context.getResources().getString(
                R.string.interstitial_ad_id));

        adRequest = new d_2.a_2().a("B3EEABB8EE11C2BE770B684D95219ECB").a();

        interstitialAd.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void a(int errorCode) {
                loadAd(context);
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
            public void a() {
            }

            @Override
            public void c() {
                if (closeListener != null) {
                    closeListener.onAdClosed();
                }
                loadAd(context);
            }
        });

        interstitialAd.a(adRequest);
    }

    public final void showAd(Context context, OnAdClosedListener closeListener) {
        appContext = context;
        InterstitialAdManager.closeListener = closeListener;
        if (interstitialAd != null && interstitialAd.a.a()) {
            interstitialAd.a.c();
        } else {
            // nothing ready to show: start loading and let the caller continue
            loadAd(context);
            if (InterstitialAdManager.closeListener != null) {
                InterstitialAdManager.closeListener.onAdClosed();
            }
        }
    }

    public interface OnAdClosedListener {
        void onAdClosed();
    }
}
