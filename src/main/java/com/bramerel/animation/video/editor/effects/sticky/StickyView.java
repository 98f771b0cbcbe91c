/*
 * Keeps an ordered list of stickers and draws them over the child views, the last one on top, with
 * the selected one outlined and its corner icons drawn. A touch down tries the selected sticker's
 * icons first, then the topmost sticker under the finger. startGesture saves the start point, the
 * sticker's matrix, its centre, and the distance and angle to it. Each later move rebuilds the
 * sticker's matrix from that saved copy, either by the drag offset or, for an icon action such as
 * ScaleAction, through zoomAndRotateCurrentSticker. A new sticker gets its first size and place on
 * the first draw after the view has a width.
 */
package com.bramerel.animation.video.editor.effects.sticky;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker layer of the assemble screens. Stickers are drawn with the view itself, so a
 * snapshot of it (saveViewAsImage) holds them. While unlocked, a touch selects the top sticker
 * under it and drags it; the selected sticker gets a border and the icons on its corners. Locked,
 * it draws the stickers only and takes no touch.
 */
public class StickyView extends FrameLayout {

    /** Told about stickers that come and go; every method has an empty default. */
    public interface StickerListener {
        default void onStickerAdded(DrawableSticker sticker) {
        }

        default void onStickerDeleted(DrawableSticker sticker) {
        }
    }

    /**
     * MODE_DRAG moves the sticker itself; MODE_ICON hands the move and the release to the icon's
     * iconEvent.
     */
    private static final int MODE_NONE = 0, MODE_DRAG = 1, MODE_ICON = 2;

    public StickerListener stickerListener;
    private final List<DrawableSticker> stickers = new ArrayList<>();
    /**
     * setIcons keeps the caller's list itself, so later changes to that list show here.
     */
    private List<StickerIcon> icons = new ArrayList<>();
    private DrawableSticker currentSticker;
    private StickerIcon currentIcon;
    private boolean locked;
    private int mode = MODE_NONE;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The saved start of the current gesture; each move starts again from these, so changes never
     * pile up.
     */
    private final Matrix downMatrix = new Matrix();
    private float downX, downY, midX, midY, oldDistance, oldRotation;

    public StickyView(Context context) {
        this(context, null);
    }

    public StickyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    /** Redraws the stickers and their handles. */
    public void invalidateStickers() {
        invalidate();
    }

    /**
     * The new sticker becomes the selection; it stays unsized until dispatchDraw places it.
     */
    public void addSticker(DrawableSticker sticker) {
        stickers.add(sticker);
        currentSticker = sticker;
        if (stickerListener != null) {
            stickerListener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public DrawableSticker getCurrentSticker() {
        return currentSticker;
    }

    /**
     * The listener hears about the sticker only after it has left the list and the selection.
     */
    public void removeCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        DrawableSticker removed = currentSticker;
        stickers.remove(removed);
        currentSticker = null;
        if (stickerListener != null) {
            stickerListener.onStickerDeleted(removed);
        }
        invalidate();
    }

    /**
     * Unlike removeCurrentSticker, this tells the listener nothing.
     */
    public void removeAllStickers() {
        stickers.clear();
        currentSticker = null;
        invalidate();
    }

    public void flipCurrentSticker() {
        if (currentSticker == null) {
            return;
        }
        // Scaling in the sticker's own space about its own middle mirrors it along its turned axis
        // and keeps its box where it was.
        currentSticker.matrix.preScale(-1f, 1f, currentSticker.getWidth() / 2f, currentSticker.getHeight() / 2f);
        invalidate();
    }

    /** Scales and turns the selected sticker about its centre as the touch moves from its start. */
    public void zoomAndRotateCurrentSticker(MotionEvent event) {
        // A zero start distance means the touch began exactly on the centre; dividing by it would
        // give an infinite scale.
        if (currentSticker == null || oldDistance == 0f) {
            return;
        }
        // For example, a touch that began 100 px from the centre and is now 150 px away gives 1.5;
        // moving from 0° to 90° around the centre adds 90°.
        float scale = distance(midX, midY, event.getX(), event.getY()) / oldDistance;
        float rotation = angle(midX, midY, event.getX(), event.getY()) - oldRotation;
        currentSticker.matrix.set(downMatrix);
        currentSticker.matrix.postScale(scale, scale, midX, midY);
        currentSticker.matrix.postRotate(rotation, midX, midY);
        invalidate();
    }

    /** A new sticker is centred at half the view's smaller side, once the view has a size. */
    private void place(DrawableSticker sticker) {
        // For example, a 1080 x 720 view and a 200 x 100 sticker give 360 / 200 = 1.8, so the
        // sticker is drawn 360 x 180 with its top-left at (360, 270).
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f,
                (getHeight() - sticker.getHeight() * scale) / 2f);
        sticker.placed = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (DrawableSticker sticker : stickers) {
            // Placing needs the view's size, so it waits until there is a width.
            if (!sticker.placed && getWidth() > 0) {
                place(sticker);
            }
            sticker.draw(canvas);
        }
        // Nothing is outlined if the selection is no longer in the list.
        if (locked || currentSticker == null || !stickers.contains(currentSticker)) {
            return;
        }
        float[] c = currentSticker.getCorners();
        // The corners come as top-left, top-right, bottom-left, bottom-right, so going 0, 2, 6, 4
        // traces the border round the box.
        canvas.drawLine(c[0], c[1], c[2], c[3], borderPaint);
        canvas.drawLine(c[2], c[3], c[6], c[7], borderPaint);
        canvas.drawLine(c[6], c[7], c[4], c[5], borderPaint);
        canvas.drawLine(c[4], c[5], c[0], c[1], borderPaint);
        for (StickerIcon icon : icons) {
            // position picks the x, y pair of that corner in the corner array.
            icon.x = c[icon.position * 2];
            icon.y = c[icon.position * 2 + 1];
            icon.draw(canvas);
        }
    }

    private StickerIcon findIcon(float x, float y) {
        if (currentSticker == null) {
            return null;
        }
        // Icon positions are set here again because they change only when the view is drawn, and
        // the sticker may have moved since.
        float[] c = currentSticker.getCorners();
        for (StickerIcon icon : icons) {
            icon.x = c[icon.position * 2];
            icon.y = c[icon.position * 2 + 1];
            if (icon.contains(x, y)) {
                return icon;
            }
        }
        return null;
    }

    private DrawableSticker findSticker(float x, float y) {
        // Searching from the end finds the sticker drawn last, the one on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private void startGesture(float x, float y) {
        downX = x;
        downY = y;
        downMatrix.set(currentSticker.matrix);
        float[] center = currentSticker.getCenter();
        midX = center[0];
        midY = center[1];
        oldDistance = distance(midX, midY, x, y);
        oldRotation = angle(midX, midY, x, y);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    private static float angle(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    /** A touch that hits no sticker and no icon is left to the views below. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentIcon = findIcon(x, y);
                if (currentIcon != null) {
                    mode = MODE_ICON;
                    startGesture(x, y);
                    if (currentIcon.iconEvent != null) {
                        currentIcon.iconEvent.onActionDown(this, event);
                    }
                    return true;
                }
                // A touch that misses every sticker clears the selection.
                currentSticker = findSticker(x, y);
                invalidate();
                if (currentSticker == null) {
                    mode = MODE_NONE;
                    return false;
                }
                // Moving the picked sticker to the end of the list draws it on top from now on.
                stickers.remove(currentSticker);
                stickers.add(currentSticker);
                mode = MODE_DRAG;
                startGesture(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    currentSticker.matrix.set(downMatrix);
                    currentSticker.matrix.postTranslate(x - downX, y - downY);
                    invalidate();
                } else if (mode == MODE_ICON && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == MODE_ICON && currentIcon.iconEvent != null) {
                    currentIcon.iconEvent.onActionUp(this, event);
                }
                mode = MODE_NONE;
                currentIcon = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                currentIcon = null;
                return true;
        }
        // Any other action is kept only while a gesture is running.
        return mode != MODE_NONE;
    }
}
