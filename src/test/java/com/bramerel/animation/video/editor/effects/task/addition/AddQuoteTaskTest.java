/*
 * Tests the text sticker screen by reading its fields (rvQuoteFonts, etQuote, sbShadow and others)
 * and clicking its tabs and rows. open waits until the shadow list has its adapter, and tap runs
 * the main looper before and after each row click. Together they ensure that rows exist to be
 * clicked and that the effects of a click have been applied. The tests cover font choice, text
 * colour, background, shadow and opacity styling, the PNG bytes returned under "textBmp" on done,
 * and a canceled result on back.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text sticker screen, opened for a result from an assemble screen's text tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddQuoteTaskTest {

    @Before
    public void setUp() throws Exception {
        AppHost.enableClicks();
    }

    @Test
    public void fontTabListsAssetFontsAndSetsTheChosenOne() throws Exception {
        AddQuoteTask t = open();
        RecyclerView fonts = t.rvQuoteFonts;
        assertEquals(View.VISIBLE, fonts.getVisibility());
        // The font list has one row for each file in the assets' fonts folder, and that folder
        // holds three.
        assertEquals(t.getAssets().list("fonts").length, fonts.getAdapter().getItemCount());
        assertEquals(3, fonts.getAdapter().getItemCount());
        // The font tab is the one selected when the screen opens, so its label carries the
        // selection colour.
        assertEquals(t.getColor(R.color.selection_color), t.tvFont.getCurrentTextColor());
        Typeface before = t.etQuote.getTypeface();
        // The click changes the typeface of etQuote, and the typeface is compared before and
        // after.
        TextView row = (TextView) fonts.findViewHolderForAdapterPosition(2).itemView;
        row.performClick();
        idle();
        assertNotEquals(before, t.etQuote.getTypeface());
        // The row is looked up again, so the colour check reads the row as bound after the click.
        row = (TextView) fonts.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(t.getColor(R.color.crucial_color), row.getCurrentTextColor());
        // Only the chosen row is highlighted; row 0 keeps the unselected colour.
        assertEquals(t.getColor(R.color.unselected_font),
                ((TextView) fonts.findViewHolderForAdapterPosition(0).itemView).getCurrentTextColor());
    }

    @Test
    public void colorBgShadowAndOpacityTabsStyleTheQuote() {
        AddQuoteTask t = open();
        // The same colour array feeds the text, background and shadow lists. It is recycled at the
        // end of the test.
        TypedArray colors = t.getResources().obtainTypedArray(R.array.quoteColorList);

        t.findViewById(R.id.llColor).performClick();
        assertEquals(View.VISIBLE, t.rvQuoteColors.getVisibility());
        assertEquals(View.GONE, t.rvQuoteFonts.getVisibility());
        assertEquals(t.getColor(R.color.selection_color), t.tvColor.getCurrentTextColor());
        tap(t.rvQuoteColors, 2);
        assertEquals(colors.getColor(2, 0), t.etQuote.getCurrentTextColor());

        t.findViewById(R.id.llBg).performClick();
        idle();
        // The background list has one extra row in front, the transparent entry. Background
        // position n therefore maps to colour n-1: tapping position 4 below gives colors[3].
        assertEquals(colors.length() + 1, t.rvQuoteBgColors.getAdapter().getItemCount());
        View transparent = t.rvQuoteBgColors.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, transparent.findViewById(R.id.llTransparentBg).getVisibility());
        assertEquals(View.GONE, transparent.findViewById(R.id.viewColor).getVisibility());
        tap(t.rvQuoteBgColors, 4);
        assertEquals(colors.getColor(3, 0), ((ColorDrawable) t.etQuote.getBackground()).getColor());
        tap(t.rvQuoteBgColors, 0);
        // Position 0 sets a fully transparent background, not a colour from the array.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) t.etQuote.getBackground()).getColor());

        t.findViewById(R.id.llShadow).performClick();
        assertEquals(View.VISIBLE, t.rvQuoteShadows.getVisibility());
        tap(t.rvQuoteShadows, 1);
        assertEquals(colors.getColor(1, 0), t.etQuote.getShadowColor());
        // Picking a shadow colour also sets a radius of 15, before any use of the opacity bar.
        assertEquals(15f, t.etQuote.getShadowRadius(), 0f);

        t.findViewById(R.id.llOpacity).performClick();
        assertEquals(View.VISIBLE, t.rvQuoteShadowOpacity.getVisibility());
        assertEquals(View.GONE, t.rvQuoteShadows.getVisibility());
        // The opacity bar sets the shadow radius directly (progress 6 gives radius 6) and keeps
        // the chosen shadow colour.
        t.sbShadow.setProgress(6);
        assertEquals(6f, t.etQuote.getShadowRadius(), 0f);
        assertEquals(colors.getColor(1, 0), t.etQuote.getShadowColor());
        colors.recycle();
    }

    @Test
    public void doneReturnsTheStyledQuoteAsPng() {
        AddQuoteTask t = open();
        t.etQuote.setText("Hello");
        t.findViewById(R.id.llBg).performClick();
        // Background position 3 is colors[2], because of the transparent row in front.
        tap(t.rvQuoteBgColors, 3);
        int bg = ((ColorDrawable) t.etQuote.getBackground()).getColor();
        // Lets layout run after the text and background change, so the captured bitmap has the
        // final size of etQuote.
        idle();
        t.findViewById(R.id.llDone).performClick();
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        byte[] png = shadowOf(t).getResultIntent().getByteArrayExtra("textBmp");
        // These are the first two bytes of the PNG signature. They prove the extra holds PNG data,
        // not a raw bitmap.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(t.etQuote.getWidth(), bitmap.getWidth());
        assertEquals(t.etQuote.getHeight(), bitmap.getHeight());
        // Pixel (1,1) sits in the padding area, so it shows only the background.
        assertEquals(bg, bitmap.getPixel(1, 1));
        boolean text = false;
        // Scans the middle row for any pixel that differs from the background, which proves the
        // text "Hello" was drawn.
        for (int x = 0; x < bitmap.getWidth() && !text; x++) {
            text = bitmap.getPixel(x, bitmap.getHeight() / 2) != bg;
        }
        assertTrue(text);
    }

    @Test
    public void backReturnsCanceledWithoutPicture() {
        AddQuoteTask t = open();
        t.findViewById(R.id.ivTaskBack).performClick();
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
        assertNull(shadowOf(t).getResultIntent());
    }

    /**
     * Idles first, so the list has laid out the holder at that position. Idles again afterwards,
     * so work posted by the click runs before the test asserts.
     */
    private static void tap(RecyclerView rv, int position) {
        idle();
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Polls up to 200 times, each with 50 ms of looper time and 20 ms of real sleep, until the
     * shadow list has its adapter. Once that is set, the lists used by the tests are ready.
     */
    private AddQuoteTask open() {
        AddQuoteTask t = Robolectric.buildActivity(AddQuoteTask.class, new Intent()).setup().get();
        for (int i = 0; i < 200 && t.rvQuoteShadows.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        return t;
    }

    /** Runs the main looper through a frame, so shown lists are laid out. */
    private static void idle() {
        // Advances the main looper's clock by 100 ms, which runs the layout pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
