package com.bramerel.animation.video.editor.effects.editor.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bramerel.animation.video.editor.effects.editor.utils.RectRotation;

/**
 * One sticker on the sticker panel: its bitmap, the matrix placing it in view coordinates, and the
 * delete (top left) and rotate-and-scale (bottom right) handles, which turn with it.
 */
public final class StickerItem {
    private static final float HANDLE = 24f;
    private static final float MIN_SCALE = 0.15f;

    public final Bitmap bitmap;
    public final Matrix matrix = new Matrix();
    /** The sticker's unrotated box in view coordinates. */
    final RectF dstRect = new RectF();
    float rotateAngle;
    final RectF deleteRect = new RectF();
    final RectF rotateRect = new RectF();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StickerItem(Bitmap bitmap, int viewWidth, int viewHeight) {
        this.bitmap = bitmap;
        // Starts centred at no more than half the panel's width.
        float width = Math.min(bitmap.getWidth(), Math.max(1, viewWidth / 2));
        float height = width * bitmap.getHeight() / bitmap.getWidth();
        float left = (viewWidth - width) / 2f, top = (viewHeight - height) / 2f;
        dstRect.set(left, top, left + width, top + height);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2f);
        deletePaint.setColor(Color.rgb(211, 47, 47));
        rotatePaint.setColor(Color.rgb(25, 118, 210));
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(HANDLE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.setScale(dstRect.width() / bitmap.getWidth(), dstRect.height() / bitmap.getHeight());
        matrix.postTranslate(dstRect.left, dstRect.top);
        matrix.postRotate(rotateAngle, dstRect.centerX(), dstRect.centerY());
        deleteRect.set(dstRect.left - HANDLE, dstRect.top - HANDLE, dstRect.left + HANDLE, dstRect.top + HANDLE);
        rotateRect.set(dstRect.right - HANDLE, dstRect.bottom - HANDLE, dstRect.right + HANDLE, dstRect.bottom + HANDLE);
        RectRotation.rotateRect(deleteRect, dstRect.centerX(), dstRect.centerY(), rotateAngle);
        RectRotation.rotateRect(rotateRect, dstRect.centerX(), dstRect.centerY(), rotateAngle);
    }

    public void move(float dx, float dy) {
        dstRect.offset(dx, dy);
        updateMatrix();
    }

    /** Dragging the rotate handle from (oldX, oldY) to (x, y) turns and scales about the centre. */
    public void rotateAndScale(float oldX, float oldY, float x, float y) {
        float cx = dstRect.centerX(), cy = dstRect.centerY();
        double oldLen = Math.hypot(oldX - cx, oldY - cy), newLen = Math.hypot(x - cx, y - cy);
        float scale = oldLen == 0 ? 1f : (float) (newLen / oldLen);
        if (dstRect.width() * scale / bitmap.getWidth() < MIN_SCALE && scale < 1f) {
            scale = 1f;
        }
        float halfW = dstRect.width() * scale / 2f, halfH = dstRect.height() * scale / 2f;
        dstRect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        rotateAngle += (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(oldY - cy, oldX - cx));
        updateMatrix();
    }

    /** Whether (x, y) lies on the sticker itself, in its rotated frame. */
    public boolean contains(float x, float y) {
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        inverse.setRotate(-rotateAngle, dstRect.centerX(), dstRect.centerY());
        inverse.mapPoints(p);
        return dstRect.contains(p[0], p[1]);
    }

    public void draw(Canvas canvas, boolean selected) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            canvas.save();
            canvas.rotate(rotateAngle, dstRect.centerX(), dstRect.centerY());
            canvas.drawRect(dstRect, framePaint);
            canvas.restore();
            canvas.drawCircle(deleteRect.centerX(), deleteRect.centerY(), HANDLE, deletePaint);
            canvas.drawText("X", deleteRect.centerX(), deleteRect.centerY() + HANDLE / 3f, labelPaint);
            canvas.drawCircle(rotateRect.centerX(), rotateRect.centerY(), HANDLE, rotatePaint);
            canvas.drawText("R", rotateRect.centerX(), rotateRect.centerY() + HANDLE / 3f, labelPaint);
        }
    }
}
