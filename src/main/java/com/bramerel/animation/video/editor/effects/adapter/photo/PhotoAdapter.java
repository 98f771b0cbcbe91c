/*
 * Shows a list of photos from a PhotoItem list. Each row loads the same image into a thumbnail and
 * a selected-state image, and shows either an unchecked or a checked layout depending on the
 * item's selectedCount. Taps go to a PhotoClickListener with the position and the holder, so the
 * caller can change the count and flip the holder's layouts itself.
 */
package com.bramerel.animation.video.editor.effects.adapter.photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;

import java.util.ArrayList;

public final class PhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    PhotoClickListener listener;
    private ArrayList<PhotoItem> photos = new ArrayList();

    /**
     * Caches the four views of one row, so binding does not look them up again.
     */
    public final class PhotoHolder extends RecyclerView.ViewHolder {
        ImageView photoThumb;
        ImageView selectedIcon;
        public RelativeLayout uncheckedLayout;
        public RelativeLayout checkedLayout;

        public PhotoHolder(View view) {
            super(view);
            this.photoThumb = view.findViewById(R.id.ivSubPhoto);
            this.selectedIcon = view.findViewById(R.id.ivPhotoSelected);
            this.uncheckedLayout = view.findViewById(R.id.rlUncheck);
            this.checkedLayout = view.findViewById(R.id.rlChecked);
        }
    }

    public interface PhotoClickListener {
        /**
         * Receives the position captured at bind time and the row's holder, which lets the
         * listener toggle uncheckedLayout and checkedLayout directly.
         */
        void onPhotoClick(int position, PhotoHolder photoHolder);
    }

    public PhotoAdapter(Context context, ArrayList<PhotoItem> photos, PhotoClickListener photoClickListener) {
        this.context = context;
        // Keeps the caller's list itself rather than a copy, so changes the caller makes show up
        // after it notifies this adapter.
        this.photos = photos;
        this.listener = photoClickListener;
    }

    @Override
    public final int getItemCount() {
        return this.photos.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PhotoHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_photos_list, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        final PhotoHolder photoHolder = (PhotoHolder) holder;
        // Both loads skip Glide's disk cache, so each bind reads from the file path unless the
        // image is still in memory.
        Glide.with(this.context).load(this.photos.get(i).photoPath).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoHolder.photoThumb);
        Glide.with(this.context).load(this.photos.get(i).photoPath).diskCacheStrategy(DiskCacheStrategy.NONE).into(photoHolder.selectedIcon);
        // A count of 0 means the photo is not selected
        if (this.photos.get(i).selectedCount == 0) {
            // Both layouts are set in either branch, so a recycled holder never keeps the other state.
            photoHolder.uncheckedLayout.setVisibility(View.VISIBLE);
            photoHolder.checkedLayout.setVisibility(View.GONE);
        } else {
            photoHolder.uncheckedLayout.setVisibility(View.GONE);
            photoHolder.checkedLayout.setVisibility(View.VISIBLE);
        }
        // A new listener replaces the one left from the holder's previous item on each bind; a
        // null listener makes taps do nothing.
        photoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    listener.onPhotoClick(i, photoHolder);
                }
            }
        });
    }
}
