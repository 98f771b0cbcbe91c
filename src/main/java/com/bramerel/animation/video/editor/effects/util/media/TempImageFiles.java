/*
 * Creates an empty file named Edit<millis>.jpg in CommonUtils.alteredImagePath, making the
 * directory first if needed, and returns it.
 */
package com.bramerel.animation.video.editor.effects.util.media;

import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import java.io.File;
import java.io.IOException;

public final class TempImageFiles {

    public static File createTempImageFile() {
        File dir = new File(CommonUtils.alteredImagePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File tempFile = new File(dir,
                "Edit" + System.currentTimeMillis() + ".jpg");
        try {
            if(!tempFile.exists()){
                tempFile.createNewFile();
            }
        } catch (IOException e) {
            // The failure is only printed; the File is returned even though it may not exist.
            e.printStackTrace();
        }

        return tempFile;
    }
}
