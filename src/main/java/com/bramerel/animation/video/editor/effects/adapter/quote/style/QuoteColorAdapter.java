/*
 * Shows a row of color swatches from an int array of color values. A value of 0 shows a
 * transparent-background layout instead of a tinted view. Tapping a row passes its color value,
 * including 0, to a ColorSelectListener.
 */
package com.bramerel.animation.video.editor.effects.adapter.quote.style;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;

public final class QuoteColorAdapter extends RecyclerView.Adapter {
    /**
     * Color ints, one per row; getItemCount is the array length, so the array must not be null.
     */
    int[] colors;
    ColorSelectListener listener;

    public interface ColorSelectListener {
        void onColorSelected(int color);
    }

    public QuoteColorAdapter(int[] colors, ColorSelectListener colorSelectListener) {
        this.colors = colors;
        this.listener = colorSelectListener;
    }

    @Override
    public final int getItemCount() {
        return this.colors.length;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ColorHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_quote_color_list, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        ColorHolder colorHolder = (ColorHolder) holder;
        // A color value of 0 stands for the transparent option
        if (this.colors[i] == 0) {
            // Both branches set both views, because a recycled holder may still carry the other
            // branch's state.
            colorHolder.transparentBgLayout.setVisibility(View.VISIBLE);
            colorHolder.colorView.setVisibility(View.GONE);
            // setClipToOutline exists only from API level 21, so older devices show the layout
            // unclipped.
            if (Build.VERSION.SDK_INT >= 21) {
                colorHolder.transparentBgLayout.setClipToOutline(true);
            }
        } else {
            colorHolder.transparentBgLayout.setVisibility(View.GONE);
            View view = colorHolder.colorView;
            view.setVisibility(View.VISIBLE);
            int color = this.colors[i];
            // Tint the row's background with the color
            Drawable drawable = DrawableCompat.wrap(view.getBackground());
            DrawableCompat.setTint(drawable, color);
            view.setBackground(drawable);
        }
        colorHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The array is read when the row is tapped, not when it is bound, so the value
                    // is whatever colors holds at the bound index at that moment.
                    listener.onColorSelected(colors[i]);
                }
            }
        });
    }

    /**
     * Holds the swatch view and the transparent layout that onBindViewHolder switches between.
     */
    public final class ColorHolder extends RecyclerView.ViewHolder {
        View colorView;
        LinearLayout transparentBgLayout;
        ImageView transparentImage;

        public ColorHolder(View view) {
            super(view);
            this.colorView = view.findViewById(R.id.viewColor);
            this.transparentBgLayout = view.findViewById(R.id.llTransparentBg);
            this.transparentImage = view.findViewById(R.id.ivTransparent);
        }
    }
}
