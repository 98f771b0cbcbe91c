package com.bramerel.animation.video.editor.effects.crypto;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a protected effect asset to its working file. The shipped assets are plain, so this is a
 * plain copy.
 */
public final class FileCrucials {
    private FileCrucials() {
    }

    public static void copyCrucialFile(Context context, String assetPath, String destPath) throws IOException {
        InputStream in = context.getAssets().open(assetPath);
        try {
            OutputStream out = new FileOutputStream(destPath);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
