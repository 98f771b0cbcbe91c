package com.bramerel.animation.video.editor.effects.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Image helpers of the slideshow: every photo becomes a square frame with the photo fitted in the
 * middle over a blurred, zoomed copy of itself.
 */
public final class BitmapProcessor {

    /** Decoded photos are sampled down to about this size on their shorter side. */
    private static final int TARGET_SIZE = 720;
    /** The blurred fill is drawn at 1/BLUR_FACTOR of its size and stretched back. */
    private static final int BLUR_FACTOR = 24;

    private BitmapProcessor() {
    }

    /**
     * Decodes the photo at path, sampled so its shorter side stays at least TARGET_SIZE, and turned
     * upright from its EXIF orientation. Null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= TARGET_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * A width x height blurred fill of src: src zoomed to cover the size (cropped evenly), shrunk
     * to a few pixels and stretched back with filtering, then darkened a little. Null for a null
     * src.
     */
    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        if (src == null) {
            return null;
        }
        int smallW = Math.max(1, width / BLUR_FACTOR), smallH = Math.max(1, height / BLUR_FACTOR);
        Bitmap small = Bitmap.createBitmap(smallW, smallH, Bitmap.Config.ARGB_8888);
        float scale = Math.max((float) smallW / src.getWidth(), (float) smallH / src.getHeight());
        float w = src.getWidth() * scale, h = src.getHeight() * scale;
        new Canvas(small).drawBitmap(src, null, new RectF((smallW - w) / 2f, (smallH - h) / 2f, (smallW + w) / 2f, (smallH + h) / 2f),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blurred);
        canvas.drawBitmap(small, null, new RectF(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(Color.argb(60, 0, 0, 0));
        small.recycle();
        return blurred;
    }

    /**
     * A new width x height bitmap: background stretched over all of it and original fitted whole
     * in the middle. Neither input is kept, so the caller may recycle both. Null inputs are left
     * out (black shows instead).
     */
    public static Bitmap mergeBitmaps(Bitmap original, Bitmap background, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        if (background != null) {
            canvas.drawBitmap(background, null, new RectF(0, 0, width, height), paint);
        }
        if (original != null) {
            float scale = Math.min((float) width / original.getWidth(), (float) height / original.getHeight());
            float w = original.getWidth() * scale, h = original.getHeight() * scale;
            canvas.drawBitmap(original, null, new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f), paint);
        }
        return result;
    }
}
