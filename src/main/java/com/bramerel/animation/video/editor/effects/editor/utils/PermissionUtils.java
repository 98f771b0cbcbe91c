package com.bramerel.animation.video.editor.effects.editor.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Utilities for checking permissions.
 */
public final class PermissionUtils {
    public static final PermissionUtils instance = new PermissionUtils();

    private PermissionUtils() {
    }

    /**
     * Returns true only if every permission is granted. An empty array
     * gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        int count = permissions.length;

        for (int index = 0; index < count; ++index) {
            String permission = permissions[index];
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}
