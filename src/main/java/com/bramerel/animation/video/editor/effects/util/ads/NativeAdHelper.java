/*
 * Loads one unified native ad and places it in the view with id flNativeAd, taken from the given
 * dialog when one is passed and from the activity otherwise. When the ad arrives, the code
 * inflates native_ad_unified and registers each asset view with the ad view. It fills those views
 * from the ad, hides the ones whose asset is absent, then swaps the result into the container and
 * makes it visible. Video assets start muted, and a failed load hides the container. Each call
 * issues its own request, and nothing is kept between calls.
 */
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bramerel.animation.video.editor.effects.R;

public final class NativeAdHelper {
    public static void loadNativeAd(final Activity activity, Dialog nativeAdDialog) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getString(R.string.native_ad_id));
        // Final so both anonymous listeners can use it; if the id is missing from the chosen
        // layout it is null, and the load and failure callbacks would throw when they touch it.
        final FrameLayout frameLayout;
        if (nativeAdDialog != null)
            frameLayout = nativeAdDialog.findViewById(R.id.flNativeAd);
        else
            frameLayout = activity.findViewById(R.id.flNativeAd);

        builder.forUnifiedNativeAd((new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                LayoutInflater inflater = activity.getLayoutInflater();
                UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater
                        .inflate(R.layout.native_ad_unified, null);

                // Registering each asset view tells the ad view which child shows which asset; the
                // fill-in code below reads the views back through these getters, so a missing id
                // in the layout would cause a null pointer there.
                adView.setMediaView(adView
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

                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
                MediaView mediaView = adView
                        .getMediaView();

                // The layout must supply ad_media, because the media view is used without a null
                // check.
                mediaView.setMediaContent(ad.getMediaContent());

                // Body, icon, star rating and advertiser use GONE when absent, so their space
                // collapses; call to action, price and store use INVISIBLE and keep their space.
                if (ad.getBody() == null) {
                    adView.getBodyView().setVisibility(View.GONE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                }

                if (ad.getBody() != null) {
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }

                if (ad.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                }
                if (ad.getCallToAction() != null) {
                    ((Button) adView.getCallToActionView()).setText(ad.getCallToAction());
                }

                if (ad.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView())
                            .setImageDrawable(ad.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                if (ad.getPrice() == null) {
                    adView.getPriceView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getPriceView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getPriceView()).setText(ad.getPrice());
                }

                if (ad.getStore() == null) {
                    adView.getStoreView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getStoreView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getStoreView()).setText(ad.getStore());
                }
                if (ad.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.GONE);
                } else {
                    ((RatingBar) adView.getStarRatingView())
                            .setRating(ad.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }

                if (ad.getAdvertiser() == null) {
                    adView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
                    adView.getAdvertiserView().setVisibility(View.VISIBLE);
                }

                // Called once the asset views are filled, so the ad is bound to the completed
                // view.
                adView.setNativeAd(ad);

                VideoController vc = ad.getVideoController();

                // Callbacks are attached only when the ad carries video.
                if (vc.hasVideoContent()) {
                    vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                        // Only runs the default implementation; nothing extra happens when the
                        // video ends.
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });
                }
                // Clearing first means a repeated load into the same container replaces the
                // previous ad instead of stacking a second one.
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
                frameLayout.setVisibility(View.VISIBLE);
            }
        }));
        VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
        // Video in the ad starts muted.
        videoOptionsBuilder.setStartMuted(true);
        VideoOptions videoOptions = videoOptionsBuilder.build();
        NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
        adOptionsBuilder.setVideoOptions(videoOptions);
        NativeAdOptions adOptions = adOptionsBuilder.build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder
                .withAdListener(new AdListener() {
                    public void onAdFailedToLoad(int errorCode) {
                        // A failed load hides the container so an empty slot is not left visible;
                        // an ad already shown there is hidden too.
                        frameLayout.setVisibility(View.GONE);
                    }
                }).build();
        // A plain request with no test devices, unlike the interstitial and rewarded loaders.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }
}
