/*
 * Shows sticker images from the "sticky" asset folder. Callers fill the public stickers list with
 * file names and must notify the adapter themselves. Each bind prefixes "sticky/", decodes that
 * asset, stores the prefixed path as the view's tag and attaches one shared listener. On click,
 * the listener reads the tag back and passes it to StickerFragment.selectSticker.
 */
package com.bramerel.animation.video.editor.effects.editor.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.filter.holder.StickerViewHolder;
import com.bramerel.animation.video.editor.effects.editor.fragment.StickerFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * One listener serves every row. It tells rows apart by the tag set during binding, not by
     * position.
     */
    private StickerClickListener clickListener = new StickerClickListener();
    /**
     * File names relative to the sticky folder. Its size is the item count.
     */
    public List<String> stickers = new ArrayList();
    public Activity activity;
    StickerFragment listener;


    public StickerAdapter(Activity activity, StickerFragment listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_sticky_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        String sticker = stickers.get(position);
        try {
            // The prefixed path also becomes the tag, so entry "a.png" reaches selectSticker as
            // "sticky/a.png".
            sticker = "sticky/" + sticker;
            InputStream in = activity.getAssets().open(sticker);
            Drawable image = Drawable.createFromStream(in, null);
            // If open throws, neither the tag nor the listener is updated, so a recycled holder
            // keeps the previous sticker's image and click target.
            in.close();
            stickerHolder.imageView.setImageDrawable(image);
            stickerHolder.imageView.setTag(sticker);
            stickerHolder.imageView.setOnClickListener(clickListener);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    final class StickerClickListener implements View.OnClickListener {

        private StickerClickListener() {
        }

        @Override
        public final void onClick(View v) {
            // The cast relies on the String tag that onBindViewHolder sets before attaching this
            // listener.
            String sticker = (String) v.getTag();
            listener.selectSticker(sticker);
        }

    }
}
