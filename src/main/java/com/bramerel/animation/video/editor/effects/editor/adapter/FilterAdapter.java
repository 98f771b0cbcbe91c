/*
 * Lists filter previews in a RecyclerView. The constructor reads display labels from the filters
 * string array and lists the image assets under "filter". Binding pairs the label and the asset at
 * the same position, decodes that asset into a drawable, and routes a tap on the image to
 * FilterFragment.selectFilter with the row position. If listing the assets throws, the exception
 * is printed and assetNames stays null.
 */
package com.bramerel.animation.video.editor.effects.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.filter.holder.FilterViewHolder;
import com.bramerel.animation.video.editor.effects.editor.fragment.FilterFragment;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

public final class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FilterFragment fragment;
    private Context context;
    /**
     * Indexed by the same position as assetNames, so it needs at least as many entries as there
     * are assets.
     */
    private String[] filterNames;
    private String[] assetNames;


    public FilterAdapter(FilterFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
        filterNames = this.fragment.getResources().getStringArray(R.array.filters);
        try {
            assetNames = context.getAssets().list("filter");
            // Called for its effect on assetNames; its return value, if any, is ignored. The
            // resulting order decides which asset pairs with each label.
            CommonUtils.sortByNumber(assetNames, "_");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void onFilterClick(int position, View v) {
        fragment.selectFilter(position);
    }

    @Override
    public int getItemCount() {
        // The row count follows the asset listing, not the label array.
        return assetNames.length;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one layout, so a constant type is returned and onCreateViewHolder ignores
        // viewType.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_et_filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder filterHolder = (FilterViewHolder) holder;
        String filterName = filterNames[position];
        filterHolder.filterName.setText(filterName);
        // try-with-resources closes the asset stream on every path. On an IOException no drawable
        // is set, so a recycled holder keeps its previous image.
        try (InputStream in = context.getAssets().open("filter/" + assetNames[position])) {
            Drawable image = Drawable.createFromStream(in, null);
            filterHolder.filterImage.setImageDrawable(image);
        } catch (IOException e) {
            e.printStackTrace();
        }
        filterHolder.filterImage.setTag(position);
        // The lambda captures the position at bind time. The tag set above is not read on this
        // path.
        filterHolder.filterImage.setOnClickListener(view -> onFilterClick(position, view));
    }

}
