package com.bramerel.animation.video.editor.effects.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * The editor's sticker panel. A tap on a sticker selects it; dragging it moves it, dragging its
 * blue handle turns and scales it, and its red handle deletes it.
 */
public class StickyView extends View {
    private static final int NONE = 0, MOVE = 1, ROTATE = 2;

    private final LinkedHashMap<Integer, StickerItem> bank = new LinkedHashMap<>();
    private int nextId;
    private StickerItem current;
    private int touchMode = NONE;
    private float lastX, lastY;

    public StickyView(Context context) {
        super(context);
    }

    public StickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addBitImage(Bitmap bitmap) {
        current = new StickerItem(bitmap, getWidth(), getHeight());
        bank.put(++nextId, current);
        invalidate();
    }

    public LinkedHashMap<Integer, StickerItem> getBank() {
        return bank;
    }

    public void clear() {
        bank.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (StickerItem item : bank.values()) {
            item.draw(canvas, item == current);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = NONE;
                if (current != null && current.deleteRect.contains(x, y)) {
                    bank.values().remove(current);
                    current = null;
                } else if (current != null && current.rotateRect.contains(x, y)) {
                    touchMode = ROTATE;
                } else {
                    // The topmost sticker under the finger, i.e. the last added.
                    StickerItem hit = null;
                    for (StickerItem item : bank.values()) {
                        if (item.contains(x, y)) {
                            hit = item;
                        }
                    }
                    current = hit;
                    if (hit != null) {
                        touchMode = MOVE;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MOVE) {
                    current.move(x - lastX, y - lastY);
                } else if (touchMode == ROTATE) {
                    current.rotateAndScale(lastX, lastY, x, y);
                }
                invalidate();
                break;
            default:
                touchMode = NONE;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
