/*
 * Lists production files in a RecyclerView, showing each file's name and a still thumbnail that
 * Glide decodes from the file. While the thumbnail loads, the row shows a Lottie loader. The Glide
 * target kept in the view holder lets the next bind of that row cancel the earlier request.
 * Tapping a row opens its file, and the delete button reports both the position and the file to an
 * optional OnProductionActionListener; the adapter only reads the list it is given.
 */
package com.bramerel.animation.video.editor.effects.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bramerel.animation.video.editor.effects.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ProductionsAdapter extends RecyclerView.Adapter {

    List<File> productions;
    OnProductionActionListener listener;
    private Context context;

    /**
     * Open receives only the file, while delete also receives the position the row was bound at.
     */
    public interface OnProductionActionListener {
        void onProductionOpen(File file);

        void onProductionDelete(int position, File file);
    }

    public ProductionsAdapter(Context context, List<File> productions, OnProductionActionListener listener) {
        this.productions = new ArrayList<>();
        this.context = context;
        this.productions = productions;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, so after changing that list the caller must call
        // one of the adapter's notify methods.
        return productions.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The row is inflated with the parent but not attached, so it gets layout params from the
        // RecyclerView.
        return new ProductionViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_app_productions_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        final ProductionViewHolder holder = (ProductionViewHolder) viewHolder;

        holder.nameView.setText(productions.get(position).getName());
        // Each bind starts in the loading state because a recycled row may still show the previous
        // file's thumbnail. The load callback below swaps the thumbnail in and hides the loader; the
        // row's earlier load is cancelled so that it cannot land here later.
        holder.loader.setVisibility(View.VISIBLE);
        holder.thumbView.setVisibility(View.GONE);

        Glide.with(context).clear(holder.thumbTarget);
        // Because animation is disabled, GIF files decode to a single still frame. The decoded
        // resource, rather than the source file, is what Glide keeps in its disk cache. The
        // returned target is stored so that the next bind of this row can clear it.
        holder.thumbTarget = Glide.with(context).load(productions.get(position))
                .set(GifOptions.DISABLE_ANIMATION, true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(new CustomTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {

                        // The cast holds because this request asks for no other type, and Glide
                        // delivers a Drawable by default.
                        Drawable drawable = (Drawable) resource;
                        holder.thumbView.setImageDrawable(drawable);
                        holder.thumbView.setVisibility(View.VISIBLE);
                        holder.loader.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both clicks do nothing when no listener was given.
                if (listener != null)
                    listener.onProductionOpen(productions.get(position));
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onProductionDelete(position, productions.get(position));
            }
        });
    }

    public final class ProductionViewHolder extends RecyclerView.ViewHolder {

        LottieAnimationView loader;
        TextView nameView;
        ImageView thumbView;
        ImageView deleteButton;
        /**
         * Target of the row's current thumbnail request; it is replaced on every bind.
         */
        CustomTarget thumbTarget;

        public ProductionViewHolder(View itemView) {
            super(itemView);

            loader = itemView.findViewById(R.id.loader);
            nameView = itemView.findViewById(R.id.tvVidName);
            thumbView = itemView.findViewById(R.id.ivVidThumb);
            deleteButton = itemView.findViewById(R.id.ivDelete);
        }
    }
}
