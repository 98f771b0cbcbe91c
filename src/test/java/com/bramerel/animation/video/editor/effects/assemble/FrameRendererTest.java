package com.bramerel.animation.video.editor.effects.assemble;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;

import com.bramerel.animation.video.editor.effects.ShadowGraphicsCamera;
import com.bramerel.animation.video.editor.effects.imaging.FrameRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/**
 * One test per transition family the slideshow's 19 kinds are made of: each starts on the first picture, ends on the
 * second (and holds it after totalSteps), and shows its own kind of in-between. Red goes, blue comes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphicsCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameRendererTest {
    private static final int S = 720;
    private Bitmap red, blue;

    @Before
    public void pictures() {
        red = solid(Color.RED);
        blue = solid(Color.BLUE);
        FrameRenderer.reset();
    }

    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static void setUp(int segments, int direction) {
        FrameRenderer.segments = segments;
        FrameRenderer.direction = direction;
        FrameRenderer.camera = new Camera();
        FrameRenderer.matrix = new Matrix();
    }

    private interface Draw {
        void frame(int step, Canvas canvas);
    }

    /** Draws the step and checks the ends: first at 0, second at totalSteps and past it. */
    private static Bitmap at(Draw draw, int step) {
        for (int end : new int[]{0, FrameRenderer.totalSteps, FrameRenderer.totalFrames - 1}) {
            Bitmap b = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888);
            draw.frame(end, new Canvas(b));
            int expected = end == 0 ? Color.RED : Color.BLUE;
            assertEquals(expected, b.getPixel(S / 2, S / 2));
            assertEquals(expected, b.getPixel(5, S - 5));
        }
        Bitmap b = Bitmap.createBitmap(S, S, Bitmap.Config.ARGB_8888);
        draw.frame(step, new Canvas(b));
        return b;
    }

    @Test
    public void slideBringsStripsInOneAfterAnotherOverTheShrinkingFirst() {
        setUp(8, 1);
        FrameRenderer.setSlideBitmaps(red, blue);
        Bitmap b = at((step, c) -> { FrameRenderer.setScale(step); FrameRenderer.drawSlide(c); }, 8);
        // the top row started first and is further in from the right than the bottom row
        assertEquals(Color.BLUE, b.getPixel(S / 2, 10));
        assertEquals(Color.RED, b.getPixel(S / 2, S - 90));
        // the first picture has shrunk away from the corner
        assertEquals(Color.BLACK, b.getPixel(3, S - 3));
    }

    @Test
    public void fadeBlendsColumnsInTurn() {
        setUp(4, 1);
        FrameRenderer.setBitmaps(red, blue);
        Bitmap b = at((step, c) -> { FrameRenderer.setAngle(step); FrameRenderer.drawFade(c); }, 7);
        int mixed = b.getPixel(S / 8, S / 2);
        assertTrue(Color.red(mixed) > 40 && Color.blue(mixed) > 40);
        assertEquals(Color.RED, b.getPixel(S - 10, S / 2));
    }

    @Test
    public void blindsComeFromAlternateSides() {
        setUp(8, 1);
        FrameRenderer.setBitmaps(red, blue);
        Bitmap b = at((step, c) -> { FrameRenderer.setOffset(step); FrameRenderer.drawFrame(c); }, 6);
        int row0 = S / 16, row1 = 3 * S / 16;
        assertEquals(Color.BLUE, b.getPixel(5, row0));
        assertEquals(Color.RED, b.getPixel(S - 5, row0));
        assertEquals(Color.RED, b.getPixel(5, row1));
        assertEquals(Color.BLUE, b.getPixel(S - 5, row1));
    }

    @Test
    public void flipTurnsEachColumnAboutItsMiddleIn3d() {
        setUp(8, 1);
        Bitmap b = at((step, c) -> { FrameRenderer.setAngle(step); FrameRenderer.drawTransition(red, blue, c, false); }, 4);
        // column 0 is turned edge-on-ish: narrower, so black shows at its sides; its middle still shows red
        assertEquals(Color.BLACK, b.getPixel(3, S / 2));
        assertEquals(Color.RED, b.getPixel(S / 16, S / 2));
        // the last column has not started
        assertEquals(Color.RED, b.getPixel(S - 3, S / 2));
    }

    @Test
    public void cubeTurnsBothFacesAboutTheirSharedEdge() {
        setUp(1, 8);
        Bitmap b = at((step, c) -> { FrameRenderer.setAngle(step); FrameRenderer.drawTransition(red, blue, c, true); }, 10);
        assertEquals(Color.RED, b.getPixel(S / 4, S / 2));
        assertEquals(Color.BLUE, b.getPixel(3 * S / 4, S / 2));
        // the faces recede: perspective leaves the frame's corners black
        assertEquals(Color.BLACK, b.getPixel(2, 2));
        assertEquals(Color.BLACK, b.getPixel(S - 3, S - 3));
    }
}
