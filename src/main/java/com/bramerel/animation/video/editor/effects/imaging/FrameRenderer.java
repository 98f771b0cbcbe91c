package com.bramerel.animation.video.editor.effects.imaging;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws one frame of a transition from a first picture to a second one into a canvas. The state
 * is static: the slideshow worker sets segments, direction, camera and matrix, hands over the
 * pictures, sets the step and draws.
 * <p>
 * The picture is cut into {@code segments} strips that start one after another, so the change runs
 * across the frame as a wave. {@code direction} 1 moves things sideways (turns about the vertical
 * axis), 0 up and down (turns about the horizontal axis), 8 both ways at once. A step runs from 0
 * (the first picture) to totalSteps (the second one); frames past totalSteps hold the second.
 */
public final class FrameRenderer {

    public static int segments = 8;
    public static int direction = 1;
    public static Camera camera = new Camera();
    public static Matrix matrix = new Matrix();
    /** Frames per photo: 30 at 9 frames a second, a little over 3 s. */
    public static int totalFrames = 30;
    /** Steps of the change itself; the rest of the photo's frames show it still. */
    public static int totalSteps = 20;

    /** Share of the change over which the strips' starts are spread. */
    private static final float SPREAD = 0.5f;
    private static Bitmap firstBitmap, secondBitmap;
    private static int scaleStep, angleStep, offsetStep;
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    private FrameRenderer() {
    }

    public static void reset() {
        segments = 8;
        direction = 1;
        camera = new Camera();
        matrix = new Matrix();
        firstBitmap = null;
        secondBitmap = null;
        scaleStep = 0;
        angleStep = 0;
        offsetStep = 0;
    }

    /** The pictures drawSlide moves: first goes, second comes. */
    public static void setSlideBitmaps(Bitmap first, Bitmap second) {
        firstBitmap = first;
        secondBitmap = second;
    }

    /** The pictures drawFade and drawFrame change between. */
    public static void setBitmaps(Bitmap first, Bitmap second) {
        firstBitmap = first;
        secondBitmap = second;
    }

    public static void setScale(int step) {
        scaleStep = step;
    }

    public static void setAngle(int step) {
        angleStep = step;
    }

    public static void setOffset(int step) {
        offsetStep = step;
    }

    /** 0..1 for a step, clamped to 0..totalSteps. */
    private static float progress(int step) {
        return Math.max(0, Math.min(step, totalSteps)) / (float) totalSteps;
    }

    /** The progress of strip i of n when the whole change is at p: the strips start in turn. */
    private static float stripProgress(float p, int i, int n) {
        if (n <= 1) {
            return p;
        }
        float start = SPREAD * i / (n - 1);
        return Math.max(0f, Math.min(1f, (p - start) / (1f - SPREAD)));
    }

    /** Strip i of n of a w x h frame: rows when they move sideways, columns otherwise. */
    private static Rect strip(int i, int n, int w, int h, boolean rows) {
        if (rows) {
            return new Rect(0, h * i / n, w, h * (i + 1) / n);
        }
        return new Rect(w * i / n, 0, w * (i + 1) / n, h);
    }

    /**
     * Draws the part src of bmp with its top-left at (left, top), turned in 3-D by rotX and rotY
     * degrees about (pivotX, pivotY) and seen in perspective through the camera.
     */
    private static void drawTurned(Canvas canvas, Bitmap bmp, Rect src, float left, float top,
                                   float rotX, float rotY, float pivotX, float pivotY) {
        camera.save();
        // The eye sits twice the frame's size away, so a turn shows a mild perspective.
        camera.setLocation(0, 0, -2f * Math.max(canvas.getWidth(), canvas.getHeight()) / 72f);
        camera.rotateX(rotX);
        camera.rotateY(rotY);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(bmp, src, new RectF(left, top, left + src.width(), top + src.height()), paint);
        canvas.restore();
    }

    /**
     * Slide: the strips of the second picture slide in one after another (from the right, or from
     * the bottom for direction 0) while the first picture shrinks back. The step is set with
     * setScale.
     */
    public static void drawSlide(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        float p = progress(scaleStep);
        boolean sideways = direction != 0;
        canvas.drawColor(Color.BLACK);
        float s = 1f - 0.3f * p;
        canvas.drawBitmap(firstBitmap, null, new RectF(w * (1 - s) / 2f, h * (1 - s) / 2f, w * (1 + s) / 2f, h * (1 + s) / 2f), paint);
        for (int i = 0; i < segments; i++) {
            Rect src = strip(i, segments, w, h, sideways);
            float rest = 1f - stripProgress(p, i, segments);
            RectF dst = new RectF(src);
            dst.offset(sideways ? w * rest : 0, sideways ? 0 : h * rest);
            canvas.drawBitmap(secondBitmap, src, dst, paint);
        }
    }

    /**
     * Fade: the strips of the second picture fade in one after another, each swinging flat from a
     * slight turn as it appears. The step is set with setAngle.
     */
    public static void drawFade(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        float p = progress(angleStep);
        boolean sideways = direction != 0;
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(firstBitmap, null, new RectF(0, 0, w, h), paint);
        for (int i = 0; i < segments; i++) {
            // Columns for sideways turns, rows for turns about the horizontal axis.
            Rect src = strip(i, segments, w, h, !sideways);
            float lp = stripProgress(p, i, segments);
            if (lp <= 0f) {
                continue;
            }
            paint.setAlpha((int) (255 * lp));
            float turn = 40f * (1f - lp);
            drawTurned(canvas, secondBitmap, src, src.left, src.top, sideways ? 0 : turn, sideways ? turn : 0,
                    src.exactCenterX(), src.exactCenterY());
            paint.setAlpha(255);
        }
    }

    /**
     * Blinds: the strips of the second picture come in from alternate sides, even strips from the
     * left (or top), odd ones from the right (or bottom), and close over the first picture. The
     * step is set with setOffset.
     */
    public static void drawFrame(Canvas canvas) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        float p = progress(offsetStep);
        boolean sideways = direction != 0;
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(firstBitmap, null, new RectF(0, 0, w, h), paint);
        for (int i = 0; i < segments; i++) {
            Rect src = strip(i, segments, w, h, sideways);
            float rest = (1f - stripProgress(p, i, segments)) * (i % 2 == 0 ? -1 : 1);
            RectF dst = new RectF(src);
            dst.offset(sideways ? w * rest : 0, sideways ? 0 : h * rest);
            canvas.save();
            canvas.clipRect(src);
            canvas.drawBitmap(secondBitmap, src, dst, paint);
            canvas.restore();
        }
    }

    /**
     * 3-D turn from first to second, strip by strip (the step is set with setAngle). With cube
     * false each strip flips about its own middle: the first picture turns away edge-on and the
     * second turns in from behind. With cube true each strip is a turning cube: the first picture
     * is one face and the second the next, joined at a moving edge.
     */
    public static void drawTransition(Bitmap first, Bitmap second, Canvas canvas, boolean cube) {
        int w = canvas.getWidth(), h = canvas.getHeight();
        float p = progress(angleStep);
        boolean sideways = direction != 0;
        boolean both = direction != 0 && direction != 1;
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < segments; i++) {
            float lp = stripProgress(p, i, segments);
            if (cube) {
                // Rows turn as cubes about the vertical axis, columns about the horizontal one.
                Rect src = strip(i, segments, w, h, sideways);
                if (sideways) {
                    float edge = w * (1f - lp);
                    drawTurned(canvas, first, src, edge - w, src.top, 0, -90f * lp, edge, src.exactCenterY());
                    drawTurned(canvas, second, src, edge, src.top, 0, 90f * (1f - lp), edge, src.exactCenterY());
                } else {
                    float edge = h * (1f - lp);
                    drawTurned(canvas, first, src, src.left, edge - h, -90f * lp, 0, src.exactCenterX(), edge);
                    drawTurned(canvas, second, src, src.left, edge, 90f * (1f - lp), 0, src.exactCenterX(), edge);
                }
            } else {
                // Columns flip about the vertical axis, rows about the horizontal one.
                Rect src = strip(i, segments, w, h, !sideways);
                float angle = 180f * lp;
                Bitmap face = angle < 90f ? first : second;
                float turn = angle < 90f ? angle : angle - 180f;
                drawTurned(canvas, face, src, src.left, src.top, sideways && !both ? 0 : turn, sideways ? turn : 0,
                        src.exactCenterX(), src.exactCenterY());
            }
        }
    }
}
