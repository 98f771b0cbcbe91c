/*
 * Drives a 400x400 StickyView holding one 100x100 yellow sticker with synthetic touches, then
 * checks where the sticker's matrix puts its corners, how many stickers remain and what a full
 * draw paints. Every test starts from the layOut state: three corner icons and the sticker
 * centred, spanning 100 to 300 on both axes.
 */
package com.bramerel.animation.video.editor.effects.assemble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.animation.video.editor.effects.sticky.DeleteAction;
import com.bramerel.animation.video.editor.effects.sticky.DrawableSticker;
import com.bramerel.animation.video.editor.effects.sticky.FlipAction;
import com.bramerel.animation.video.editor.effects.sticky.ScaleAction;
import com.bramerel.animation.video.editor.effects.sticky.StickerIcon;
import com.bramerel.animation.video.editor.effects.sticky.StickyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.*;

/** The sticker layer's touch rules: move, turn and scale, flip and delete by the corner icons, locked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickyViewTest {
    private StickyView view;
    private DrawableSticker sticker;

    @Before
    public void layOut() {
        view = new StickyView(RuntimeEnvironment.getApplication());
        // The int picks the icon's corner: the tests find delete at the top-left (100,100), flip
        // at the top-right (300,100) and scale at the bottom-right (300,300).
        StickerIcon delete = new StickerIcon(new ColorDrawable(Color.RED), 0);
        delete.iconEvent = new DeleteAction();
        StickerIcon scale = new StickerIcon(new ColorDrawable(Color.GREEN), 3);
        scale.iconEvent = new ScaleAction();
        StickerIcon flip = new StickerIcon(new ColorDrawable(Color.BLUE), 1);
        flip.iconEvent = new FlipAction();
        view.setIcons(Arrays.asList(delete, scale, flip));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        ShapeDrawable shape = new ShapeDrawable();
        shape.getPaint().setColor(Color.YELLOW);
        shape.setIntrinsicWidth(100);
        shape.setIntrinsicHeight(100);
        sticker = new DrawableSticker(shape);
        view.addSticker(sticker);
        // This first draw places the sticker; the corner checks below expect its top-left at
        // (100,100).
        snapshot();
    }

    private Bitmap snapshot() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean gesture(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp and only the DOWN result is returned, telling
        // whether the view claims the touch at all.
        boolean taken = view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        return taken;
    }

    private float[] corners() {
        // The drawable's corners as x,y pairs: 0-1 top-left, 2-3 top-right, 4-5 bottom-left, 6-7
        // bottom-right, mapped into view coordinates.
        float[] c = {0, 0, 100, 0, 0, 100, 100, 100};
        sticker.getMatrix().mapPoints(c);
        return c;
    }

    @Test
    public void dragMovesTheStickerAndATouchBesideItIsLeftToTheViewsBelow() {
        // A move of (50,20) from inside takes the top-left from (100,100) to (150,120).
        assertTrue(gesture(200, 200, 250, 220));
        assertEquals(150f, corners()[0], 0.5f);
        assertEquals(120f, corners()[1], 0.5f);
        // (20,380) is outside the square and clear of every icon, so DOWN is refused.
        assertFalse(gesture(20, 380, 30, 390));
    }

    @Test
    public void scaleIconTurnsAndScalesAboutTheCentre() {
        // the bottom-right corner dragged from (300,300) to (200,200 + 141): the same distance turned by 45 degrees
        gesture(300, 300, 200, 200 + 141.42f);
        // The corner moved from 141.42 down-right of the centre (200,200) to the same distance
        // straight below: a 45 degree turn at scale 1.
        float[] c = corners();
        assertEquals(200f, c[6], 1f);
        assertEquals(341.4f, c[7], 1f);
        // Twice the distance from the centre doubles the scale: y = 200 + 282.8 = 482.8.
        gesture(200, 341.4f, 200, 200 + 2 * 141.42f);
        assertEquals(482.8f, corners()[7], 1f);
    }

    @Test
    public void flipIconMirrorsAndDeleteIconRemoves() {
        gesture(300, 100, 300, 100);
        float[] c = corners();
        // Mirrored about x = 200: the top-left x goes from 100 to 300, the top-right x from 300 to
        // 100.
        assertEquals(300f, c[0], 0.5f);
        assertEquals(100f, c[2], 0.5f);
        assertEquals(1, view.getStickerCount());
        // after the flip the drawable's own top-left corner (with the delete icon) sits on the right
        gesture(300, 100, 300, 100);
        assertEquals(0, view.getStickerCount());
    }

    @Test
    public void newStickerIsCentredWithItsIconsAndLockedHidesThemAndTakesNoTouch() {
        assertEquals(Color.RED, snapshot().getPixel(100, 100));
        assertEquals(Color.GREEN, snapshot().getPixel(300, 300));
        view.setLocked(true);
        Bitmap shot = snapshot();
        assertEquals(Color.YELLOW, shot.getPixel(200, 200));
        // Locked, no icon covers the corner, so yellow shows at (102,102), and (300,80), where the
        // flip icon drew, stays transparent.
        assertEquals(Color.YELLOW, shot.getPixel(102, 102));
        assertEquals(0, shot.getPixel(300, 80));
        assertFalse(gesture(200, 200, 250, 250));
        assertEquals(100f, corners()[0], 0.5f);
    }
}
