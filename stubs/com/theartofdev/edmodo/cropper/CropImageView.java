// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper), which no
// registry serves. Only the members the image editor calls: a fitted image with a crop area that a
// finger moves (drag inside) or resizes (drag a corner), free or at a fixed aspect ratio, and the
// cropped pixels.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private static final float MIN_SIZE = 16f;

    private Bitmap bitmap;
    // The crop area in bitmap pixels, so it does not depend on the view's size.
    private final RectF crop = new RectF();
    private boolean fixedAspectRatio;
    private int aspectX = 1, aspectY = 1;

    private final Matrix toView = new Matrix();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private int dragCorner = -1;
    private boolean dragMove;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        // No XML attributes are read, unlike the library, which takes options such as a fixed
        // aspect ratio from the layout; here they come only from the setters.
        super(context, attrs);
        shade.setColor(Color.argb(140, 0, 0, 0));
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCrop();
    }

    /** Fixes the crop area to aspectX:aspectY (and turns the fixed ratio on). */
    public void setAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        setFixedAspectRatio(true);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(crop.left));
        int top = Math.max(0, Math.round(crop.top));
        int width = Math.min(bitmap.getWidth() - left, Math.round(crop.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(crop.height()));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, width), Math.max(1, height));
    }

    /** The largest area of the current ratio, centred on the image (the whole image when free). */
    private void resetCrop() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2f, top = (bitmap.getHeight() - h) / 2f;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    private float updateMatrix() {
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        toView.setScale(scale, scale);
        toView.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, toView, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF area = new RectF(crop);
        toView.mapRect(image);
        toView.mapRect(area);
        canvas.drawRect(image.left, image.top, image.right, area.top, shade);
        canvas.drawRect(image.left, area.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, area.top, area.left, area.bottom, shade);
        canvas.drawRect(area.right, area.top, image.right, area.bottom, shade);
        // Only a plain border is drawn, without the corner marks and guidelines that the library
        // can draw over the crop area.
        canvas.drawRect(area, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float scale = updateMatrix();
        float[] p = {event.getX(), event.getY()};
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float touch = 40f / scale;
                float[][] corners = {{crop.left, crop.top}, {crop.right, crop.top}, {crop.right, crop.bottom}, {crop.left, crop.bottom}};
                dragCorner = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(p[0] - corners[i][0]) < touch && Math.abs(p[1] - corners[i][1]) < touch) {
                        dragCorner = i;
                    }
                }
                // A touch grabs only a corner or the inside; the library also lets a single edge
                // be dragged, which here does nothing.
                dragMove = dragCorner < 0 && crop.contains(p[0], p[1]);
                lastX = p[0];
                lastY = p[1];
                return dragCorner >= 0 || dragMove;
            case MotionEvent.ACTION_MOVE:
                if (dragMove) {
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, p[0] - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, p[1] - lastY));
                    crop.offset(dx, dy);
                } else if (dragCorner >= 0) {
                    moveCorner(Math.max(0, Math.min(bitmap.getWidth(), p[0])), Math.max(0, Math.min(bitmap.getHeight(), p[1])));
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            default:
                dragCorner = -1;
                dragMove = false;
                return true;
        }
    }

    /** Moves the dragged corner; the opposite corner stays put and a fixed ratio is kept. */
    private void moveCorner(float x, float y) {
        float anchorX = (dragCorner == 0 || dragCorner == 3) ? crop.right : crop.left;
        float anchorY = (dragCorner == 0 || dragCorner == 1) ? crop.bottom : crop.top;
        float w = Math.max(MIN_SIZE, Math.abs(x - anchorX));
        float h = Math.max(MIN_SIZE, Math.abs(y - anchorY));
        if (fixedAspectRatio && aspectX > 0 && aspectY > 0) {
            h = w * aspectY / aspectX;
            float maxH = y < anchorY ? anchorY : bitmap.getHeight() - anchorY;
            if (h > maxH) {
                h = maxH;
                w = h * aspectX / aspectY;
            }
        }
        float left = x < anchorX ? anchorX - w : anchorX;
        float top = y < anchorY ? anchorY - h : anchorY;
        crop.set(left, top, left + w, top + h);
    }
}
