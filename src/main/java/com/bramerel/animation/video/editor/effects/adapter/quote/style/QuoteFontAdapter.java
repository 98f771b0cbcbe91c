/*
 * Lists font names, and each row renders its own text in the typeface loaded from the asset path
 * at that position. One selected row is tracked and colored with crucial_color, while the others
 * use unselected_font. A tap updates selectedPosition, redraws the old and new selected rows, and
 * passes the font's asset path to a FontSelectListener.
 */
package com.bramerel.animation.video.editor.effects.adapter.quote.style;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;

import java.util.ArrayList;
import java.util.List;

public final class QuoteFontAdapter extends RecyclerView.Adapter {
    List<String> fonts = new ArrayList();
    FontSelectListener listener;
    private Context context;
    /**
     * -1 means no font is selected yet, so every row starts in the unselected color.
     */
    int selectedPosition = -1;

    public final class FontHolder extends RecyclerView.ViewHolder {
        TextView fontText;

        public FontHolder(View view) {
            super(view);
            this.fontText = view.findViewById(R.id.tvFont);
        }
    }

    public interface FontSelectListener {
        void onFontSelected(String font);
    }

    public QuoteFontAdapter(Context context, List<String> list, FontSelectListener fontSelectListener) {
        this.context = context;
        this.fonts = list;
        this.listener = fontSelectListener;
    }

    @Override
    public final int getItemCount() {
        return this.fonts.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FontHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_quote_font_list, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        FontHolder fontHolder = (FontHolder) holder;
        TextView textView;
        Resources resources;
        int colorRes;
        // Both branches only pick the color resource, and the color is applied afterwards, so a
        // recycled row always loses a stale highlight.
        if (this.selectedPosition == i) {
            textView = fontHolder.fontText;
            resources = this.context.getResources();
            colorRes = R.color.crucial_color;
        } else {
            textView = fontHolder.fontText;
            resources = this.context.getResources();
            colorRes = R.color.unselected_font;
        }
        textView.setTextColor(resources.getColor(colorRes));
        // Each bind reads the font file from assets again, so the list entry must be a path inside
        // the app's assets.
        fontHolder.fontText.setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.fonts.get(i)));
        fontHolder.fontText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The old value is saved before it is overwritten so that row can be redrawn
                // unselected; for example, moving from row 2 to row 5 redraws 2, then 5.
                int previous = selectedPosition;
                selectedPosition = i;
                // Redraw the previously and the newly selected rows
                QuoteFontAdapter.this.notifyItemChanged(previous);
                QuoteFontAdapter.this.notifyItemChanged(selectedPosition);
                if (listener != null) {
                    listener.onFontSelected(fonts.get(i));
                }
            }
        });
    }
}
