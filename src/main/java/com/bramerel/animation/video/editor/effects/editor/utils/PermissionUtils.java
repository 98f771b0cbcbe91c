package com.bramerel.animation.video.editor.effects.editor.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Utilities for checking permissions.
 */
public final class PermissionUtils {
    public static final PermissionUtils instance = new PermissionUtils();

    private PermissionUtils() {
    }

    /**
     * Returns true only if every permission is granted (0 is PERMISSION_GRANTED). An empty array
     * gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        int count = permissions.length;

        for (int index = 0; index < count; ++index) {
            String permission = permissions[index];
            if (!(ContextCompat.checkSelfPermission(context, permission) == 0)) {
                return false;
            }
        }

        return true;
    }
}
