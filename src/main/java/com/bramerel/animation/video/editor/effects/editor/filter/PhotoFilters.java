package com.bramerel.animation.video.editor.effects.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The editor's filters in plain Java. Filter i matches entry i of R.array.filters and the i-th
 * thumbnail in assets/filter (filter_i.png); filter 0 is the original photo.
 */
public final class PhotoFilters {
    public static final int COUNT = 11;

    private PhotoFilters() {
    }

    /** A new bitmap with filter index applied to source; source itself is left as it is. */
    public static Bitmap apply(Bitmap source, int index) {
        switch (index) {
            case 1: // Grayscale
                ColorMatrix gray = new ColorMatrix();
                gray.setSaturation(0f);
                return applyMatrix(source, gray);
            case 2: // Sepia
                ColorMatrix sepia = new ColorMatrix();
                sepia.setSaturation(0f);
                ColorMatrix tint = new ColorMatrix();
                tint.setScale(1f, 0.89f, 0.71f, 1f);
                sepia.postConcat(tint);
                return applyMatrix(source, sepia);
            case 3: // Invert
                return applyMatrix(source, new ColorMatrix(new float[]{
                        -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}));
            case 4: // Warm
                return applyMatrix(source, offsets(30, 10, -30));
            case 5: // Cool
                return applyMatrix(source, offsets(-30, 0, 40));
            case 6: // Vintage: faded colours with a yellow cast
                ColorMatrix vintage = new ColorMatrix();
                vintage.setSaturation(0.5f);
                vintage.postConcat(new ColorMatrix(new float[]{
                        0.8f, 0, 0, 0, 45, 0, 0.8f, 0, 0, 35, 0, 0, 0.7f, 0, 20, 0, 0, 0, 1, 0}));
                return applyMatrix(source, vintage);
            case 7: // Bright
                return applyMatrix(source, offsets(40, 40, 40));
            case 8: // Contrast: stretches each channel away from mid grey
                float c = 1.5f, t = 128 * (1 - c);
                return applyMatrix(source, new ColorMatrix(new float[]{
                        c, 0, 0, 0, t, 0, c, 0, 0, t, 0, 0, c, 0, t, 0, 0, 0, 1, 0}));
            case 9: // Vivid
                ColorMatrix vivid = new ColorMatrix();
                vivid.setSaturation(1.8f);
                return applyMatrix(source, vivid);
            case 10:
                return vignette(source);
            default:
                return source.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    private static ColorMatrix offsets(float r, float g, float b) {
        return new ColorMatrix(new float[]{1, 0, 0, 0, r, 0, 1, 0, 0, g, 0, 0, 1, 0, b, 0, 0, 0, 1, 0});
    }

    /** Draws source through the colour matrix into a new mutable bitmap of the same size. */
    public static Bitmap applyMatrix(Bitmap source, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    /** Darkens each pixel by its distance from the centre, down to 30% in the far corners. */
    private static Bitmap vignette(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f, max = cx * cx + cy * cy;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float k = 1f - 0.7f * ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / max;
                int p = pixels[y * w + x];
                int r = (int) (((p >> 16) & 0xff) * k), g = (int) (((p >> 8) & 0xff) * k), b = (int) ((p & 0xff) * k);
                pixels[y * w + x] = (p & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }
}
