/*
 * Caches the ImageView with id ivStick from an inflated sticker row, so StickerAdapter can set
 * images without a view lookup on each bind.
 */
package com.bramerel.animation.video.editor.effects.editor.filter.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;

public final class StickerViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public StickerViewHolder(View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.ivStick);
    }
}
