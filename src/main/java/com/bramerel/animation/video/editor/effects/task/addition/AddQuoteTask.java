/*
 * Activity where the user types a quote and styles it with a font from the fonts asset folder, a
 * text colour, a background colour, a shadow colour and a shadow radius, each applied live to
 * etQuote. On creation a background task reads the font list and colour arrays while a wait dialog
 * shows. It then builds the adapters whose selection callbacks restyle the text, and opens the
 * Font tab. Five tabs share one panel area, and selecting a tab highlights its icon and label and
 * shows only its list. Done returns the rendered text as PNG bytes under "textBmp" with RESULT_OK,
 * and back returns RESULT_CANCELED with no data.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapter.quote.style.QuoteColorAdapter;
import com.bramerel.animation.video.editor.effects.adapter.quote.style.QuoteFontAdapter;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.view.CommonEditText;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;
import com.spacing.decoration.GridSpacingItemDecoration;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AddQuoteTask extends BaseTaskActivity {
    @BindView(R.id.ivBg)
    AppCompatImageView ivBg;

    @BindView(R.id.ivColor)
    AppCompatImageView ivColor;

    @BindView(R.id.ivFont)
    AppCompatImageView ivFont;

    @BindView(R.id.ivOpacity)
    AppCompatImageView ivOpacity;

    @BindView(R.id.ivShadow)
    AppCompatImageView ivShadow;

    @BindView(R.id.llFont)
    LinearLayout llFont;

    @BindView(R.id.rvQuoteBgColors)
    RecyclerView rvQuoteBgColors;

    @BindView(R.id.rvQuoteColors)
    RecyclerView rvQuoteColors;

    @BindView(R.id.rvQuoteFonts)
    RecyclerView rvQuoteFonts;

    @BindView(R.id.rvQuoteShadowOpacity)
    LinearLayout rvQuoteShadowOpacity;

    @BindView(R.id.rvQuoteShadows)
    RecyclerView rvQuoteShadows;

    @BindView(R.id.sbShadow)
    AppCompatSeekBar sbShadow;

    @BindView(R.id.tvBg)
    CommonTextView tvBg;

    @BindView(R.id.tvColor)
    CommonTextView tvColor;

    @BindView(R.id.tvFont)
    CommonTextView tvFont;

    @BindView(R.id.tvOpacity)
    CommonTextView tvOpacity;

    @BindView(R.id.tvShadow)
    CommonTextView tvShadow;

    @BindView(R.id.etQuote)
    CommonEditText etQuote;

    /**
     * Same object as this, kept so the inner classes can pass the activity to dialogs and
     * adapters.
     */
    Activity activity;
    private QuoteFontAdapter fontAdapter;
    /**
     * Asset-relative font paths ("fonts/" plus a file name), filled on the background thread and
     * read in onPostExecute.
     */
    private List<String> fontPaths = new ArrayList<>();
    private int quoteColors[];
    /**
     * quoteColors feeds both the text-colour list and the shadow list. quoteBgColors is the same
     * colour list with a transparent entry added at index 0.
     */
    private int quoteBgColors[];
    private QuoteColorAdapter colorAdapter;
    private QuoteColorAdapter bgColorAdapter;
    private QuoteColorAdapter shadowAdapter;
    /**
     * Last shadow radius and colour, shared so that the seek bar and the shadow colour list each
     * keep the other's setting when they reapply setShadowLayer.
     */
    int shadowRadius = 15;
    int shadowColor = Color.BLACK;
    private int textUnselectedColor;

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED without data tells the caller that no text bitmap was produced.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_add_quote);
        // Binds the @BindView fields and the @OnClick handler. Every field use below depends on
        // this running after setContentView.
        ButterKnife.bind(this);
        this.activity = this;
        loadAdBanner(activity);
        this.textUnselectedColor = getResources().getColor(R.color.text_unselected_color);
        this.rvQuoteFonts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The colour, background and shadow lists are 5-column grids with equal 8sdp spacing.
        this.rvQuoteColors.setLayoutManager(new GridLayoutManager(this, 5));
        this.rvQuoteColors.addItemDecoration(new GridSpacingItemDecoration(5, (int) getResources().getDimension(R.dimen._8sdp)));
        this.rvQuoteBgColors.setLayoutManager(new GridLayoutManager(this, 5));
        this.rvQuoteBgColors.addItemDecoration(new GridSpacingItemDecoration(5, (int) getResources().getDimension(R.dimen._8sdp)));
        this.rvQuoteShadows.setLayoutManager(new GridLayoutManager(this, 5));
        this.rvQuoteShadows.addItemDecoration(new GridSpacingItemDecoration(5, (int) getResources().getDimension(R.dimen._8sdp)));
        // Fills fonts and colours off the UI thread. The adapters are attached later in
        // onPostExecute, so the lists stay empty until then.
        new ResourceLoadTask().execute(new Void[0]);
        sbShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress becomes the shadow radius directly, keeping the last chosen shadow
                // colour. Both offsets are zero, so the shadow is a glow centred on the text.
                shadowRadius = progress;
                etQuote.setShadowLayer(progress, 0.0f, 0.0f, shadowColor);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * ButterKnife routes clicks on these seven ids here. Each tab id highlights its own tab and
     * shows its own panel.
     */
    @OnClick({R.id.ivTaskBack, R.id.llDone, R.id.llFont, R.id.llColor, R.id.llBg, R.id.llShadow, R.id.llOpacity})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivTaskBack:
                onBackPressed();
                return;
            case R.id.llBg:
                selectTab(view, R.drawable.ic_qoute_bg_sel);
                showList(this.rvQuoteBgColors);
                return;
            case R.id.llColor:
                selectTab(view, R.drawable.ic_qoute_color_sel);
                showList(this.rvQuoteColors);
                return;
            case R.id.llDone:
                // The cursor is hidden first so it is not drawn into the snapshot.
                etQuote.setCursorVisible(false);
                etQuote.buildDrawingCache();
                // Copies the drawing cache into a separate bitmap before it is encoded.
                Bitmap bitmap = Bitmap.createBitmap(etQuote.getDrawingCache());
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                // The caller receives the whole PNG as a byte array extra in the result Intent.
                setResult(RESULT_OK, new Intent().putExtra("textBmp", stream.toByteArray()));
                finish();
                return;
            case R.id.llFont:
                selectTab(view, R.drawable.ic_qoute_sel);
                showList(this.rvQuoteFonts);
                return;
            case R.id.llOpacity:
                selectTab(view, R.drawable.ic_qoute_opacity_sel);
                showList(this.rvQuoteShadowOpacity);
                return;
            case R.id.llShadow:
                selectTab(view, R.drawable.ic_qoute_shadow_sel);
                showList(this.rvQuoteShadows);
                return;
            default:
                return;
        }
    }

    /**
     * Resets all five icons to unselected, then sets the clicked tab's first child to the selected
     * drawable. That child must be an ImageView.
     */
    private void selectTab(View view, int resId) {
        ivFont.setImageResource(R.drawable.ic_qoute);
        ivColor.setImageResource(R.drawable.ic_qoute_color);
        ivBg.setImageResource(R.drawable.ic_qoute_bg);
        ivShadow.setImageResource(R.drawable.ic_qoute_shadow);
        ivOpacity.setImageResource(R.drawable.ic_qoute_opacity);
        ((ImageView) ((ViewGroup) view).getChildAt(0)).setImageResource(resId);
        setTextSelected(view);
    }

    /**
     * The clicked tab's second child must be a TextView. It gets the selection colour after all
     * labels are reset.
     */
    public void setTextSelected(View view) {
        tvFont.setTextColor(this.textUnselectedColor);
        tvColor.setTextColor(this.textUnselectedColor);
        tvBg.setTextColor(this.textUnselectedColor);
        tvShadow.setTextColor(this.textUnselectedColor);
        tvOpacity.setTextColor(this.textUnselectedColor);
        ((TextView) ((ViewGroup) view).getChildAt(1)).setTextColor(getResources().getColor(R.color.selection_color));
    }

    /**
     * Hides all five panels and then shows the given one. Passing null leaves all of them hidden.
     */
    public void showList(View llSubLayout) {
        this.rvQuoteFonts.setVisibility(View.GONE);
        this.rvQuoteColors.setVisibility(View.GONE);
        this.rvQuoteBgColors.setVisibility(View.GONE);
        this.rvQuoteShadows.setVisibility(View.GONE);
        this.rvQuoteShadowOpacity.setVisibility(View.GONE);
        if (llSubLayout != null) {
            llSubLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the font list and colour arrays in doInBackground and builds the adapters in
     * onPostExecute, with the wait dialog shown in between.
     */
    public final class ResourceLoadTask extends AsyncTask<Void, Void, Void> {
        private Void loadResources() {
            try {
                // Lists the fonts asset folder and prefixes each name, so the paths can go
                // straight to Typeface.createFromAsset.
                String[] files = getAssets().list("fonts");
                for (int i = 0; i < files.length; i++) {
                    fontPaths.add("fonts/" + files[i]);
                }
                TypedArray arrColorList = getResources().obtainTypedArray(R.array.quoteColorList);
                quoteColors = new int[arrColorList.length()];
                for (int i = 0; i < arrColorList.length(); i++) {
                    quoteColors[i] = arrColorList.getColor(i, 0);
                }
                arrColorList.recycle();
                // Background colors start with a transparent entry
                TypedArray arrColorList1 = getResources().obtainTypedArray(R.array.quoteColorList);
                // Example: with 10 colours in quoteColorList the array has 11 entries, index 0 is
                // 0 (fully transparent) and index i holds colour i-1.
                quoteBgColors = new int[(arrColorList1.length() + 1)];
                quoteBgColors[0] = 0;
                for (int i = 1; i <= arrColorList1.length(); i++) {
                    quoteBgColors[i] = arrColorList1.getColor(i - 1, 0);
                }
                arrColorList1.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Void doInBackground(Void... unused) {
            return loadResources();
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideWaitDialog();
            // Choosing a font loads it from assets. A file that cannot be read leaves the current
            // typeface in place.
            fontAdapter = new QuoteFontAdapter(activity, fontPaths, new QuoteFontAdapter.FontSelectListener() {
                @Override
                public final void onFontSelected(String fontPath) {
                    try {
                        etQuote.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rvQuoteFonts.setAdapter(fontAdapter);
            // A simulated click on the Font tab, so the screen opens with the font list shown and
            // its tab highlighted.
            llFont.performClick();
            colorAdapter = new QuoteColorAdapter(quoteColors, new QuoteColorAdapter.ColorSelectListener() {
                @Override
                public final void onColorSelected(int color) {
                    etQuote.setTextColor(color);
                }
            });
            rvQuoteColors.setAdapter(colorAdapter);
            bgColorAdapter = new QuoteColorAdapter(quoteBgColors, new QuoteColorAdapter.ColorSelectListener() {
                @Override
                public final void onColorSelected(int color) {
                    // Index 0 of the background list passes colour 0, which makes the background
                    // transparent.
                    etQuote.setBackgroundColor(color);
                }
            });
            rvQuoteBgColors.setAdapter(bgColorAdapter);
            shadowAdapter = new QuoteColorAdapter(quoteColors, new QuoteColorAdapter.ColorSelectListener() {
                @Override
                public final void onColorSelected(int color) {
                    // Storing the colour lets later seek-bar moves keep it.
                    shadowColor = color;
                    etQuote.setShadowLayer(shadowRadius, 0.0f, 0.0f, color);
                }
            });
            rvQuoteShadows.setAdapter(shadowAdapter);
        }
    }
}
