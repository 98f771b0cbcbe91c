/*
 * Draws a bitmap turned by the stored angle and scaled to fit inside the view, and offers a static
 * rotate that bakes the turn into a new bitmap.
 */
package com.bramerel.animation.video.editor.effects.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap turned by an angle, scaled so the whole turned image fits the view.
 */
public class RotateImageView extends View {
    private Bitmap bitmap;
    private int rotateAngle;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A new bitmap always starts unrotated.
        rotateAngle = 0;
        invalidate();
    }

    public void rotateImage(int angle) {
        rotateAngle = angle;
        invalidate();
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void reset() {
        bitmap = null;
        rotateAngle = 0;
        invalidate();
    }

    /** The bitmap turned by angle degrees around its centre, on a canvas just big enough. */
    public static Bitmap rotate(Bitmap source, int angle) {
        Matrix m = new Matrix();
        // The turned image's bounding box becomes the new bitmap's size, e.g. 90 degrees turns 400
        // by 300 into 300 by 400.
        m.setRotate(angle, source.getWidth() / 2f, source.getHeight() / 2f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        double rad = Math.toRadians(rotateAngle);
        float sin = (float) Math.abs(Math.sin(rad)), cos = (float) Math.abs(Math.cos(rad));
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Fits the turned bounds; e.g. 400 by 300 at 90 degrees spans 300 by 400, so in a 600 by
        // 600 view the scale is min(2, 1.5), that is 1.5.
        float scale = Math.min(getWidth() / (w * cos + h * sin), getHeight() / (w * sin + h * cos));
        // Order matters: centre the bitmap on the origin, turn and scale about that centre, then
        // move it to the middle of the view.
        matrix.setTranslate(-w / 2f, -h / 2f);
        matrix.postRotate(rotateAngle);
        matrix.postScale(scale, scale);
        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
        canvas.drawBitmap(bitmap, matrix, paint);
    }
}
