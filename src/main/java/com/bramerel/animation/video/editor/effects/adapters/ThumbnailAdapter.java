/*
 * Shows a selectable strip of thumbnails whose data and row layout depend on a type string:
 * "operation" rows show image files and every other type shows drawables. One constructor takes
 * drawables with a drawable listener and the other takes files with a file listener. The type must
 * match the list given, because getItemCount and onBindViewHolder pick the list by type alone.
 * Except for "sticky", a tap moves the highlight to that row, and the item is then reported to
 * whichever listener was set.
 */
package com.bramerel.animation.video.editor.effects.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.video.editor.effects.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class ThumbnailAdapter extends RecyclerView.Adapter {

    /**
     * The constructor used fills only one of drawables and files; the other stays an empty list.
     */
    List<Drawable> drawables;
    List<File> files;
    String type;
    OnDrawableSelectedListener drawableListener;
    OnFileSelectedListener fileListener;
    // position of the highlighted item
    private int selectedPosition;
    private Context context;

    public interface OnDrawableSelectedListener {
        void onDrawableSelected(int position, Drawable drawable);
    }

    public interface OnFileSelectedListener {
        void onFileSelected(File file);
    }

    public ThumbnailAdapter(Context context, String type, List<Drawable> drawables, OnDrawableSelectedListener listener) {

        // The drawable strip starts with the first item highlighted.
        this.selectedPosition = 0;

        this.drawables = new ArrayList<>();
        this.files = new ArrayList<>();

        this.context = context;
        this.type = type;
        this.drawables = drawables;
        this.drawableListener = listener;
    }

    public ThumbnailAdapter(Context context, String type, List<File> files, OnFileSelectedListener listener) {

        // The file strip starts with index 1 highlighted, so the row at index 0 shows no overlay
        // until it is tapped.
        this.selectedPosition = 1;

        this.drawables = new ArrayList<>();
        this.files = new ArrayList<>();

        this.context = context;
        this.type = type;
        this.files = files;
        this.fileListener = listener;
    }

    @Override
    public int getItemCount() {
        // Any type other than "operation" counts drawables; a null type throws here.
        return !type.equals("operation") ? drawables.size() : files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layout;
        // Unknown types fall back to the frames layout, as "frames" does. Every layout must
        // contain ivThumb, and every layout but the sticky one must contain llSelected, because
        // bind shows or hides it.
        switch (type) {
            case "operation":
                layout = R.layout.row_operation_list;
                break;
            case "sticky":
                layout = R.layout.row_emoticon_list;
                break;
            case "sequal":
                layout = R.layout.row_sequal_list;
                break;
            case "frames":
            default:
                layout = R.layout.row_frames_list;
                break;
        }

        return new ThumbViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final ThumbViewHolder holder = (ThumbViewHolder) viewHolder;

        // Sticky rows never touch the overlay; the other rows show it only at the selected
        // position.
        if (!type.equals("sticky")) {
            holder.selectedOverlay.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        }

        if (type.equals("operation")) {
            Glide.with(context).load(files.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.thumbView);
        } else {
            Glide.with(context).load(drawables.get(position))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(holder.thumbView);
        }

        holder.thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticky taps only report the drawable and leave the selection as it was.
                if (!type.equals("sticky"))
                    setSelectedPosition(position);
                if (type.equals("operation")) {
                    if (fileListener != null)
                        fileListener.onFileSelected(files.get(position));
                } else {
                    if (drawableListener != null)
                        drawableListener.onDrawableSelected(position, drawables.get(position));
                }
            }
        });
    }

    public final class ThumbViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        LinearLayout selectedOverlay;

        public ThumbViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.ivThumb);
            selectedOverlay = itemView.findViewById(R.id.llSelected);
        }
    }

    /**
     * For example, with row 2 highlighted, selecting 5 redraws rows 2 and 5. Selecting the row
     * that is already highlighted notifies it twice. Positions are not checked against the item
     * count.
     */
    public void setSelectedPosition(int position) {
        // The old position is read before selectedPosition is overwritten, so both the old and
        // the new position are redrawn.
        int previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }
}
