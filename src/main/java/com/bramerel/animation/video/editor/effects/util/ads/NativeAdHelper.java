package com.bramerel.animation.video.editor.effects.util.ads;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.j;
import com.google.android.gms.ads.k;
import com.google.android.gms.ads.l;
import com.bramerel.animation.video.editor.effects.R;

public final class NativeAdHelper {
    public static void loadNativeAd(final Activity activity, Dialog nativeAdDialog) {
        c_2.a_2 builder = new c_2.a_2(activity, activity.getString(R.string.native_ad_id));
        final FrameLayout frameLayout;
        if (nativeAdDialog != null)
            frameLayout = nativeAdDialog.findViewById(R.id.flNativeAd);
        else
            frameLayout = activity.findViewById(R.id.flNativeAd);

        builder.a((new j.b_2() {
            public void a(j ad) {
                LayoutInflater inflater = activity.getLayoutInflater();
                UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                        .inflate(R.layout.native_ad_unified, null);

                adView.setMediaView((com.google.android.gms.ads.formats.MediaView) adView
                        .findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView
                        .findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(ad.a());
                MediaView mediaView = adView
                        .getMediaView();

                mediaView.setMediaContent(ad.k());

                if (ad.c() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                }

                if (ad.c() != null) {
                    ((TextView) adView.getBodyView()).setText(ad.c());
                }

                if (ad.e() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                }
                if (ad.e() != null) {
                    ((Button) adView.getCallToActionView()).setText(ad.e());
                }

                if (ad.d() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView())
                            .setImageDrawable(ad.d().a());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (ad.i() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(ad.i());
                }

                if (ad.h() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(ad.h());
                }
                if (ad.g() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(ad.g().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (ad.f() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(ad.f());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                adView.setNativeAd(ad);

                com.google.android.gms.ads.k vc = ad.j();

                if (vc.b()) {
                    vc.a(new k.a_2() {
                        public void c() {
                            super.c();
                        }
                    });
                }
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.setVisibility(View.VISIBLE);
            }
        }));
        l.a_2 videoOptionsBuilder = new l.a_2();
        videoOptionsBuilder.a = true;
        l videoOptions = videoOptionsBuilder.a();
        com.google.android.gms.ads.formats.c_2.a_2 adOptionsBuilder = new com.google.android.gms.ads.formats.c_2.a_2();
        adOptionsBuilder.e = videoOptions;
        com.google.android.gms.ads.formats.c_2 adOptions = adOptionsBuilder.a();
        builder.a(adOptions);
        c_2 adLoader = builder
                .a(new com.google.android.gms.ads.b_2() {
                    public void a(int errorCode) {
                        frameLayout.setVisibility(View.GONE);
                    }
                }).a();
        d_2 adRequest = new d_2.a_2().a();
        adLoader.a(adRequest);
    }
}
