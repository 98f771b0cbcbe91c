/*
 * Shows the photos a user has picked, one image per row loaded from each SelectedItem's path, and
 * reports taps on the image to a SelectedPhotoClickListener with the row position.
 */
package com.bramerel.animation.video.editor.effects.adapter.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.model.photo.SelectedItem;

import java.util.ArrayList;

public final class SelectedPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    SelectedPhotoClickListener listener;
    private ArrayList<SelectedItem> selectedPhotos = new ArrayList();

    public interface SelectedPhotoClickListener {
        void onSelectedPhotoClick(int position);
    }

    final class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoView;

        SelectedPhotoHolder(View view) {
            super(view);
            this.photoView = view.findViewById(R.id.ivPhoto);
        }
    }

    /**
     * Keeps the caller's list itself, so removals the caller makes appear once it notifies this
     * adapter.
     */
    public SelectedPhotoAdapter(Context context, ArrayList<SelectedItem> selectedPhotos, SelectedPhotoClickListener selectedPhotoClickListener) {
        this.context = context;
        this.selectedPhotos = selectedPhotos;
        this.listener = selectedPhotoClickListener;
    }

    @Override
    public final int getItemCount() {
        return this.selectedPhotos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the adapter's own context instead of the parent's, so the row's theme
        // follows that context.
        return new SelectedPhotoHolder(LayoutInflater.from(this.context).inflate(R.layout.row_selected_photos, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        SelectedPhotoHolder selectedPhotoHolder = (SelectedPhotoHolder) holder;
        try {
            // Disk caching is off, so images come from the path or Glide's memory cache; any
            // exception during the load or listener setup is printed, and the row is left as it
            // was.
            Glide.with(this.context).load(this.selectedPhotos.get(i).path).diskCacheStrategy(DiskCacheStrategy.NONE).into(selectedPhotoHolder.photoView);
            // The listener goes on the image view, not the whole row, so only taps on the photo
            // itself reach the callback.
            selectedPhotoHolder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (listener != null) {
                        listener.onSelectedPhotoClick(i);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
