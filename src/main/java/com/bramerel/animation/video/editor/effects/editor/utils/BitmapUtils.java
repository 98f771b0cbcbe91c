package com.bramerel.animation.video.editor.effects.editor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utility class for file and bitmap manipulations.
 */
public final class BitmapUtils {
    /**
     * Returns the largest power of two that keeps both halved sides at least the requested size.
     * For example, 4000x3000 with 1000x1000 requested gives halves of 2000x1500. The loop steps to
     * 2, then stops because 750 < 1000. An image that already fits returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes a bitmap from a file and rotates it according to its EXIF orientation.
     *
     * @param filename  The full path of the file to decode
     * @param reqWidth  The requested width, used to compute a sample size
     * @param reqHeight The requested height, used to compute a sample size
     * @return The rotated bitmap, or null if the file could not be decoded or its EXIF data could
     *         not be read
     */
    public static Bitmap decodeSampledBitmap(String filename, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only fills outWidth and outHeight; no pixels are decoded.
        BitmapFactory.decodeFile(filename, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = false;
        Bitmap res = BitmapFactory.decodeFile(filename, options);
        if (res == null) {
            return null;
        }
        // Rotate according to the EXIF orientation
        try {
            ExifInterface exifInterface = new ExifInterface(filename);
            String orientationTag = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            Matrix matrix = new Matrix();
            // A missing tag counts as 1, the normal orientation. A non-numeric tag throws
            // NumberFormatException, which is not caught here.
            int orientation = orientationTag != null ? Integer.parseInt(orientationTag) : 1;
            // Only the three pure rotations turn the image; the mirrored orientations keep 0
            // degrees.
            int angleDeg = 0;
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angleDeg = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angleDeg = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angleDeg = 270;
            }
            matrix.setRotate(angleDeg, res.getWidth() / 2f, res.getHeight() / 2f);
            return Bitmap.createBitmap(res, 0, 0, res.getWidth(), res.getHeight(), matrix, true);
        } catch (IOException e) {
            // Past the decode, null is returned only when the EXIF data cannot be read.
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String filename) {
        File file = new File(filename);
        // Any existing file at this path is replaced.
        if (file.exists()) {
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
