/*
 * Fills the rows of a photo list from PhotoItem entries. Each row shows the photo loaded with
 * Glide, a two-digit number one above its position, and edit and delete buttons that pass the row
 * position to an optional OnPhotoActionListener. Row views are reused through a PhotoViewHolder
 * kept in the view's tag, while the item list itself is held by the parent ItemListAdapter.
 */
package com.bramerel.animation.video.editor.effects.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.alteration.ItemListAdapter;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;

import java.util.List;

public final class AlterPhotosAdapter extends ItemListAdapter {

    private Context context;
    private OnPhotoActionListener listener;

    /**
     * Callbacks for the row buttons; both receive the position the row was bound at.
     */
    public interface OnPhotoActionListener {
        void onEditClick(int position);

        void onDeleteClick(int position);
    }

    public AlterPhotosAdapter(Context context, List<?> items, OnPhotoActionListener listener) {
        super(items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no view to reuse. Its holder is stored as the tag
        // so that a reused view skips the findViewById lookups.
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_alter_photos, null);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (PhotoViewHolder) convertView.getTag();

        // Every item must be a PhotoItem or this cast fails.
        PhotoItem photoItem = (PhotoItem) getItem(position);
        // The load skips Glide's disk cache, so nothing decoded from photoPath is written there.
        Glide.with(context).load(photoItem.photoPath).diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.photoView);

        // Numbers start at 1 and pad to two digits: position 0 shows 01, position 9 shows 10 and
        // position 99 shows 100.
        holder.numberView.setText(String.format("%02d", position + 1));

        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, both buttons do nothing.
                if (listener != null)
                    listener.onEditClick(position);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onDeleteClick(position);
            }
        });

        return convertView;
    }

    final class PhotoViewHolder {

        ImageView photoView;
        TextView numberView;
        ImageView editButton;
        ImageView deleteButton;

        private PhotoViewHolder(View view) {
            photoView = view.findViewById(R.id.ivPhoto);
            numberView = view.findViewById(R.id.tvNumber);
            editButton = view.findViewById(R.id.ivEditPhoto);
            deleteButton = view.findViewById(R.id.ivDeletePhoto);
        }
    }
}
