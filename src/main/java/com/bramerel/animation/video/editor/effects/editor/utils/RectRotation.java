package com.bramerel.animation.video.editor.effects.editor.utils;

import android.graphics.RectF;

public final class RectRotation {
    /**
     * Moves the rect so that its center is rotated around the pivot point by the given angle.
     * The size of the rect stays the same.
     */
    public static void rotateRect(RectF rect, float pivotX, float pivotY, float angleInDegrees) {
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        double angle = angleInDegrees;
        float sin = (float) Math.sin(Math.toRadians(angle));
        float cos = (float) Math.cos(Math.toRadians(angle));
        float deltaX = centerX - pivotX;
        float deltaY = centerY - pivotY;
        // Center (10,0) with pivot (0,0) at 90 degrees gives sin 1 and cos 0. The new center is
        // (0,10), an offset of (-10,10).
        rect.offset(pivotX + deltaX * cos - deltaY * sin - centerX, pivotY + deltaY * cos + deltaX * sin - centerY);
    }
}
