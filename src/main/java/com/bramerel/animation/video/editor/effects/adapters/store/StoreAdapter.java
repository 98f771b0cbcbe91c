package com.bramerel.animation.video.editor.effects.adapters.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.b.j;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.model.store.StoreItem;
import com.bramerel.animation.video.editor.effects.util.logging.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Store grid mixing downloadable operation rows with native ad rows. An item whose nativeAd is a
 * UnifiedNativeAd becomes an ad row; any other item becomes an operation row.
 */
public final class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int operationViewType = 0;
    private final int adViewType = 1;
    OnOperationClickListener listener;
    private Context context;
    private List<StoreItem> items = new ArrayList<>();

    public StoreAdapter(Context context, List<StoreItem> items, OnOperationClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public interface OnOperationClickListener {
        void onOperationClick(int position);
    }

    private int getViewType(int position) {

        // A null nativeAd fails instanceof, so items without an ad become operation rows.
        Object item = items.get(position).nativeAd;
        if (item instanceof UnifiedNativeAd)
            return adViewType;
        else
            return operationViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder recycledViewPool;
        View view;

        switch (viewType) {
            case operationViewType:
                view = inflater.inflate(R.layout.row_store_operation_list,
                        parent, false);
                recycledViewPool = new OperationViewHolder(view);
                break;

            case adViewType:
                view = inflater.inflate(R.layout.ad_unified_small, parent, false);
                recycledViewPool = new AdViewHolder(view);
                break;
            // getItemViewType only yields the two types above, so this branch is reached only for
            // an unknown type.
            default:
                return null;
        }

        return recycledViewPool;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is recomputed from the item, so it matches the holder created for this position
        // as long as the item has not changed between create and bind.
        switch (getViewType(position)) {
            case operationViewType:

                final OperationViewHolder operationHolder = (OperationViewHolder) holder;
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) operationHolder.itemView.getLayoutParams();
                // This is set on every bind because a recycled view keeps the layout params left
                // by its previous item. Operation rows use false; ad rows use true.
                layoutParams.b = false;

                // The loader stays visible until the thumbnail arrives; the callback below hides
                // it.
                operationHolder.loader.setVisibility(View.VISIBLE);
                Glide.b(context).a(items.get(position).thumbnail)
                        .a(j.b)
                        .a(new com.bumptech.glide.f.a.c_2() {
                            @Override
                            public void a(Drawable placeholder) {

                            }

                            @Override
                            public void a(Object resource) {

                                Drawable drawable = (Drawable) resource;
                                operationHolder.thumbView.setImageDrawable(drawable);
                                operationHolder.thumbView.setVisibility(View.VISIBLE);
                                operationHolder.loader.setVisibility(View.GONE);
                            }
                        });

                // The thumbnail gets an empty listener, so only the download area calls back to
                // the listener.
                operationHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                operationHolder.downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null)
                            listener.onOperationClick(position);
                    }
                });
                break;

            case adViewType:

                AdViewHolder adHolder = (AdViewHolder) holder;

                StaggeredGridLayoutManager.LayoutParams adLysoutParams = (StaggeredGridLayoutManager.LayoutParams) adHolder.itemView.getLayoutParams();
                adLysoutParams.b = true;

                UnifiedNativeAd unifiedNativeAd = items.get(position).nativeAd;

                UnifiedNativeAdView adView = adHolder.adView;
                // Set the media view.
                adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

                // Set other ad assets.
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                adView.setPriceView(adView.findViewById(R.id.ad_price));
                adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                adView.setStoreView(adView.findViewById(R.id.ad_store));
                adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                // Everything below, including registering the ad with its view, runs only when
                // this first checked value is non-null.
                if (unifiedNativeAd.a() != null) {

                    ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.a());
                    // Each optional asset's visibility is set before its content, so a recycled
                    // row hides whatever the previous ad had and this one lacks. Body,
                    // call-to-action, rating and advertiser use INVISIBLE and keep their space;
                    // icon, price and store use GONE and collapse.
                    adView.getBodyView().setVisibility(unifiedNativeAd.c() == null ? View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.c() != null) {
                        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.c());
                    }

                    adView.getCallToActionView().setVisibility(unifiedNativeAd.e() == null ? View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.e() != null)
                        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.e());

                    adView.getIconView().setVisibility(unifiedNativeAd.d() == null ? View.GONE : View.VISIBLE);

                    if (unifiedNativeAd.d() != null) {
                        ((ImageView) adView.getIconView()).setImageDrawable(
                                unifiedNativeAd.d().a());
                    }

                    adView.getPriceView().setVisibility(unifiedNativeAd.i() == null ? View.GONE : View.VISIBLE);

                    if (unifiedNativeAd.i() != null) {
                        ((TextView) adView.getPriceView()).setText(unifiedNativeAd.i());
                    }

                    adView.getStoreView().setVisibility(unifiedNativeAd.h() == null ? View.GONE : View.VISIBLE);

                    if (unifiedNativeAd.h() != null) {
                        ((TextView) adView.getStoreView()).setText(unifiedNativeAd.h());
                    }

                    adView.getStarRatingView().setVisibility(unifiedNativeAd.g() == null ? View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.g() != null)
                        ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.g().floatValue());

                    adView.getAdvertiserView().setVisibility(unifiedNativeAd.f() == null ?
                            View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.f() != null)
                        ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.f());

                    // This runs after every asset view has been assigned and filled, so the ad is
                    // registered with a fully populated view.
                    adView.setNativeAd(unifiedNativeAd);

                    // Get the video controller for the ad.
                    VideoController vc = unifiedNativeAd.j();

                    // Only ads with video content get lifecycle callbacks.
                    if (vc.b()) {
                        vc.a(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void c() {
                                Logger.d("NativeAds", "Video status: Video playback has ended.");
                                super.c();
                            }
                        });
                    }
                }
                break;
        }
    }

    public final class OperationViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        LottieAnimationView loader;
        LinearLayout downloadView;

        public OperationViewHolder(View itemView) {
            super(itemView);

            thumbView = itemView.findViewById(R.id.ivOperation);
            loader = itemView.findViewById(R.id.loader);
            downloadView = itemView.findViewById(R.id.llDownload);

        }
    }

    /**
     * Holder for ad rows. The asset views are assigned here once per inflated row and assigned
     * again on each bind.
     */
    final class AdViewHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView adView;

        AdViewHolder(View view) {

            super(view);
            adView = view.findViewById(R.id.ad_view);

            // Set the media view.
            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }
}
