/*
 * Fills a staggered-grid store screen with two kinds of rows taken from one list of StoreItem.
 * Items carrying a UnifiedNativeAd become full-width native ad rows; all other items become
 * single-column operation rows with a thumbnail and a download area. getViewType decides the kind
 * from the item alone, and both holder creation and binding rely on it, so the cast in bind
 * matches the holder created. Operation rows load their thumbnail with Glide behind a Lottie
 * loader and report download taps by position to an optional OnOperationClickListener. Ad rows
 * copy each present ad asset into views registered on a UnifiedNativeAdView and then attach the ad
 * to it.
 */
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.model.store.StoreItem;
import com.bramerel.animation.video.editor.effects.util.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids; they are the only two values getViewType can return.
     */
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

    /**
     * Called with the bound position of the operation row whose download area was tapped.
     */
    public interface OnOperationClickListener {
        void onOperationClick(int position);
    }

    /**
     * instanceof is false for null, so an item whose nativeAd is null is shown as an operation
     * row.
     */
    private int getViewType(int position) {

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
        RecyclerView.ViewHolder holder;
        View view;

        // The default branch is not reached, because getItemViewType only returns the two ids
        // above.
        switch (viewType) {
            case operationViewType:
                view = inflater.inflate(R.layout.row_store_operation_list,
                        parent, false);
                holder = new OperationViewHolder(view);
                break;

            case adViewType:
                // The ad layout must contain a UnifiedNativeAdView with id ad_view, which
                // AdViewHolder looks up.
                view = inflater.inflate(R.layout.ad_unified_small, parent, false);
                holder = new AdViewHolder(view);
                break;
            default:
                return null;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // This uses the same rule as getItemViewType, so each cast below matches the holder
        // created for this type.
        switch (getViewType(position)) {
            case operationViewType:

                final OperationViewHolder operationHolder = (OperationViewHolder) holder;
                // The cast requires the RecyclerView to use a StaggeredGridLayoutManager.
                // Operation rows take a single column, while ad rows span the full width.
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) operationHolder.itemView.getLayoutParams();
                layoutParams.setFullSpan(false);

                // The loader stays visible, and a recycled row's old thumbnail hidden, until this
                // item's thumbnail arrives; the callback below swaps them.
                operationHolder.loader.setVisibility(View.VISIBLE);
                operationHolder.thumbView.setVisibility(View.INVISIBLE);
                // Nothing loaded here is kept in Glide's disk cache, so a thumbnail that is not
                // held in memory is fetched from its source again.
                Glide.with(context).load(items.get(position).thumbnail)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new CustomTarget<Drawable>() {
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {

                                // A row recycled for another item meanwhile keeps that item's thumbnail.
                                if (operationHolder.getAdapterPosition() != position)
                                    return;
                                operationHolder.thumbView.setImageDrawable(resource);
                                operationHolder.thumbView.setVisibility(View.VISIBLE);
                                operationHolder.loader.setVisibility(View.GONE);
                            }
                        });

                operationHolder.thumbView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                // Only the download area reports to the listener, and it passes the position this
                // row was bound at.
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

                StaggeredGridLayoutManager.LayoutParams adLayoutParams = (StaggeredGridLayoutManager.LayoutParams) adHolder.itemView.getLayoutParams();
                // Ad rows stretch across every column of the staggered grid.
                adLayoutParams.setFullSpan(true);

                // This is non-null, because getViewType returned the ad type only when nativeAd is
                // a UnifiedNativeAd.
                UnifiedNativeAd unifiedNativeAd = items.get(position).nativeAd;

                // Registering the asset views tells the ad view which child shows which asset. The
                // same ids were already registered when the holder was built.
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

                // With no headline, nothing below runs: the asset views keep whatever they showed
                // before, and no ad is attached to this view.
                if (unifiedNativeAd.getHeadline() != null) {

                    ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                    // A missing body, call to action, star rating or advertiser is made INVISIBLE
                    // and keeps its space. A missing icon, price or store is made GONE so that the
                    // layout closes up.
                    adView.getBodyView().setVisibility(unifiedNativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.getBody() != null) {
                        ((TextView) adView.getBodyView()).setText(unifiedNativeAd.getBody());
                    }

                    adView.getCallToActionView().setVisibility(unifiedNativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.getCallToAction() != null)
                        ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());

                    adView.getIconView().setVisibility(unifiedNativeAd.getIcon() == null ? View.GONE : View.VISIBLE);

                    if (unifiedNativeAd.getIcon() != null) {
                        ((ImageView) adView.getIconView()).setImageDrawable(
                                unifiedNativeAd.getIcon().getDrawable());
                    }

                    adView.getPriceView().setVisibility(unifiedNativeAd.getPrice() == null ? View.GONE : View.VISIBLE);

                    if (unifiedNativeAd.getPrice() != null) {
                        ((TextView) adView.getPriceView()).setText(unifiedNativeAd.getPrice());
                    }

                    adView.getStoreView().setVisibility(unifiedNativeAd.getStore() == null ? View.GONE : View.VISIBLE);

                    if (unifiedNativeAd.getStore() != null) {
                        ((TextView) adView.getStoreView()).setText(unifiedNativeAd.getStore());
                    }

                    adView.getStarRatingView().setVisibility(unifiedNativeAd.getStarRating() == null ? View.INVISIBLE : View.VISIBLE);

                    // The ad's rating is a Double, converted to the float that RatingBar takes.
                    if (unifiedNativeAd.getStarRating() != null)
                        ((RatingBar) adView.getStarRatingView()).setRating(unifiedNativeAd.getStarRating().floatValue());

                    adView.getAdvertiserView().setVisibility(unifiedNativeAd.getAdvertiser() == null ?
                            View.INVISIBLE : View.VISIBLE);

                    if (unifiedNativeAd.getAdvertiser() != null)
                        ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());

                    // The ad is attached last, after every present asset has been copied into its
                    // view.
                    adView.setNativeAd(unifiedNativeAd);

                    // Get the video controller for the ad.
                    VideoController vc = unifiedNativeAd.getVideoController();

                    // Only ads with video content get lifecycle callbacks.
                    if (vc.hasVideoContent()) {
                        // The callback only logs when playback ends and then defers to the base
                        // class; an ad without video content gets no callback.
                        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                            @Override
                            public void onVideoEnd() {
                                Logger.log("NativeAds", "Video status: Video playback has ended.");
                                super.onVideoEnd();
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Views of an operation row: the thumbnail, the loader shown until it arrives, and the
     * download area that triggers the listener.
     */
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
     * Finds the ad view once and registers its asset views when the holder is created; every id
     * used must exist in ad_unified_small.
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
