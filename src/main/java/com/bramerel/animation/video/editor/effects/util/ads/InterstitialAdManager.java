/*
 * Keeps one interstitial ad loaded in static fields, shows it on request and reports back through
 * a one-shot close listener. loadAd builds the ad and its request, and attaches a listener that
 * reloads after every failure and every close, so another ad is requested after each use. showAd
 * puts the caller's listener in the static field that the close callback reads. It then shows the
 * loaded ad or, if none is ready, starts a load and calls the listener at once.
 */
package com.bramerel.animation.video.editor.effects.util.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bramerel.animation.video.editor.effects.R;

public final class InterstitialAdManager {
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static OnAdClosedListener closeListener;
    public static Context appContext;

    public final void loadAd(final Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(
                R.string.interstitial_ad_id));

        adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries at once with the same context, with no delay or attempt limit.
                loadAd(context);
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
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                if (closeListener != null) {
                    closeListener.onAdClosed();
                    // Cleared after one call so a later close cannot notify an earlier caller.
                    closeListener = null;
                }
                loadAd(context);
            }
        });

        interstitialAd.loadAd(adRequest);
    }

    public final void showAd(Context context, OnAdClosedListener closeListener) {
        appContext = context.getApplicationContext();
        InterstitialAdManager.closeListener = closeListener;
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // nothing ready to show: start loading and let the caller continue
            loadAd(context);
            if (InterstitialAdManager.closeListener != null) {
                InterstitialAdManager.closeListener.onAdClosed();
                InterstitialAdManager.closeListener = null;
            }
        }
    }

    public interface OnAdClosedListener {
        void onAdClosed();
    }
}
