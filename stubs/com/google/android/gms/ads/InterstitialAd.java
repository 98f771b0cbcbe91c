/* Stand-in for Google Mobile Ads SDK (play-services-ads 19.x, not served here): loads no ad and calls no listener back. */
package com.google.android.gms.ads;

import android.content.Context;

/** Never becomes loaded, so callers take their own no-ad path. */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
