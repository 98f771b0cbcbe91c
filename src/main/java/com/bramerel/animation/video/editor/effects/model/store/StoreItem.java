package com.bramerel.animation.video.editor.effects.model.store;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * One entry of the store: a downloadable operation, or an ad slot when nativeAd is set.
 * nativeAd is transient so Gson neither reads nor writes it.
 */
public class StoreItem {
    public String name;
    public String url;
    public int type;
    public String thumbnail;
    public transient UnifiedNativeAd nativeAd;
}
