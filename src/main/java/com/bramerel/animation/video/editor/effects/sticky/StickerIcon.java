package com.bramerel.animation.video.editor.effects.sticky;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A round handle drawn on one corner of the selected sticker. position: 0 top-left, 1 top-right,
 * 2 bottom-left, 3 bottom-right. A touch on it goes to iconEvent.
 */
public class StickerIcon {

    public static final int LEFT_TOP = 0;
    public static final int RIGHT_TOP = 1;
    public static final int LEFT_BOTTOM = 2;
    public static final int RIGHT_BOTTOM = 3;

    public StickerIconEvent iconEvent;
    Drawable drawable;
    int position;
    float x, y;
    float radius;

    /** The handle is as big as the drawable (a radius of 30 px for one without a size). */
    public StickerIcon(Drawable drawable, int position) {
        this.drawable = drawable;
        this.position = position;
        radius = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() / 2f : 30f;
    }

    public int getPosition() {
        return position;
    }

    void draw(Canvas canvas) {
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    boolean contains(float px, float py) {
        float dx = px - x, dy = py - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
