/*
 * Holds one filter cell's name label and thumbnail, looked up once from the item view so the
 * adapter can bind them without searching the view again.
 */
package com.bramerel.animation.video.editor.effects.editor.filter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;

public final class FilterViewHolder extends RecyclerView.ViewHolder {
    public TextView filterName;
    public ImageView filterImage;

    public FilterViewHolder(View itemView) {
        super(itemView);
        filterName = itemView.findViewById(R.id.tvFilterName);
        filterImage = itemView.findViewById(R.id.ivFilter);
    }
}
