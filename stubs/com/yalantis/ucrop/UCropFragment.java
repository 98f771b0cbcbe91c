/*
 * Stand-in for uCrop's UCropFragment (com.yalantis:ucrop), which is not served here: shows the
 * source image with a crop frame the user can move (drag inside it) and size (drag a corner), and
 * on cropAndSaveImage() writes the framed part to the destination in the requested format and
 * quality, then tells the host activity (a UCropFragmentCallback) the result.
 */
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UCropFragment extends Fragment {

    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    private UCropFragmentCallback callback;
    private CropFrameView frameView;

    static UCropFragment newInstance(Bundle options) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(options);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is cast without a check; the library also takes a parent fragment as
        // the callback and throws IllegalArgumentException when neither is one.
        callback = (UCropFragmentCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user drags and sizes a frame over a still image, where the library's fragment moves,
        // scales and rotates the image under the frame with its own controls.
        frameView = new CropFrameView(inflater.getContext());
        return frameView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Uri input = getArguments().getParcelable(UCrop.EXTRA_INPUT_URI);
        try (InputStream in = open(input)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("The image could not be decoded: " + input);
            }
            frameView.setImage(bitmap);
        } catch (Exception e) {
            callback.onCropFinish(error(e));
        }
    }

    /** Crops the framed part of the image and writes it to the destination. */
    public void cropAndSaveImage() {
        callback.loadingProgress(true);
        UCropResult result;
        Uri output = getArguments().getParcelable(UCrop.EXTRA_OUTPUT_URI);
        try {
            // Crops and writes on the calling thread and calls back before returning, where the
            // library crops in a background task and reports later.
            Bitmap cropped = frameView.crop();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(
                    getArguments().getString(UCrop.EXTRA_COMPRESSION_FORMAT, Bitmap.CompressFormat.JPEG.name()));
            int quality = getArguments().getInt(UCrop.EXTRA_COMPRESSION_QUALITY, 90);
            try (OutputStream out = "file".equals(output.getScheme())
                    ? new FileOutputStream(new File(output.getPath()))
                    : requireContext().getContentResolver().openOutputStream(output)) {
                if (!cropped.compress(format, quality, out)) {
                    throw new IOException("The cropped image could not be written: " + output);
                }
            }
            // Only the output Uri goes into the result; the library also adds the crop's aspect
            // ratio, size and offset.
            result = new UCropResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            result = error(e);
        }
        callback.loadingProgress(false);
        callback.onCropFinish(result);
    }

    private InputStream open(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new FileInputStream(new File(uri.getPath()));
        }
        return requireContext().getContentResolver().openInputStream(uri);
    }

    private static UCropResult error(Exception e) {
        return new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
    }

    /** The image fitted into the view, with a movable, sizable crop frame over it. */
    static class CropFrameView extends View {
        private static final float MIN_SIZE = 48f;
        private final Paint dim = new Paint();
        private final Paint border = new Paint();
        private final float handle;
        private Bitmap image;
        /** Where the image is drawn, and the frame, both in view coordinates. */
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        /** -1 none, 0..3 a corner (left-top, right-top, right-bottom, left-bottom), 4 the whole frame. */
        private int grip = -1;
        private float lastX;
        private float lastY;

        CropFrameView(Context context) {
            super(context);
            dim.setColor(0x99000000);
            border.setColor(Color.WHITE);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(3f);
            handle = 24f * context.getResources().getDisplayMetrics().density;
        }

        void setImage(Bitmap bitmap) {
            image = bitmap;
            fit();
            invalidate();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        private void fit() {
            if (image == null || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            float w = image.getWidth() * scale;
            float h = image.getHeight() * scale;
            imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
            frame.set(imageRect);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (image == null) {
                return;
            }
            canvas.drawBitmap(image, null, imageRect, null);
            canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dim);
            canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dim);
            canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dim);
            canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dim);
            canvas.drawRect(frame, border);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    grip = gripAt(x, y);
                    lastX = x;
                    lastY = y;
                    return grip != -1;
                case MotionEvent.ACTION_MOVE:
                    if (grip == 4) {
                        float dx = Math.max(imageRect.left - frame.left, Math.min(x - lastX, imageRect.right - frame.right));
                        float dy = Math.max(imageRect.top - frame.top, Math.min(y - lastY, imageRect.bottom - frame.bottom));
                        frame.offset(dx, dy);
                    } else if (grip >= 0) {
                        x = Math.max(imageRect.left, Math.min(x, imageRect.right));
                        y = Math.max(imageRect.top, Math.min(y, imageRect.bottom));
                        if (grip == 0 || grip == 3) {
                            frame.left = Math.min(x, frame.right - MIN_SIZE);
                        } else {
                            frame.right = Math.max(x, frame.left + MIN_SIZE);
                        }
                        if (grip == 0 || grip == 1) {
                            frame.top = Math.min(y, frame.bottom - MIN_SIZE);
                        } else {
                            frame.bottom = Math.max(y, frame.top + MIN_SIZE);
                        }
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
                default:
                    grip = -1;
                    return true;
            }
        }

        private int gripAt(float x, float y) {
            float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top},
                    {frame.right, frame.bottom}, {frame.left, frame.bottom}};
            for (int i = 0; i < corners.length; i++) {
                if (Math.abs(x - corners[i][0]) <= handle && Math.abs(y - corners[i][1]) <= handle) {
                    return i;
                }
            }
            return frame.contains(x, y) ? 4 : -1;
        }

        /** The part of the image under the frame, in the image's own pixels. */
        Bitmap crop() throws IOException {
            if (image == null || imageRect.isEmpty()) {
                throw new IOException("No image to crop");
            }
            float scale = image.getWidth() / imageRect.width();
            Rect r = new Rect(Math.round((frame.left - imageRect.left) * scale), Math.round((frame.top - imageRect.top) * scale),
                    Math.round((frame.right - imageRect.left) * scale), Math.round((frame.bottom - imageRect.top) * scale));
            r.intersect(0, 0, image.getWidth(), image.getHeight());
            return Bitmap.createBitmap(image, r.left, r.top, r.width(), r.height());
        }
    }
}
