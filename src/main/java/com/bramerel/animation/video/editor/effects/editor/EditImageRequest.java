/*
 * Bundles an input path, an output path and an Intent aimed at EditImageTask into one immutable
 * holder. The public constructor builds that Intent from the given context and hands everything to
 * the private constructor, which only assigns fields.
 */
package com.bramerel.animation.video.editor.effects.editor;

import android.content.Context;
import android.content.Intent;

import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;

/**
 * A request to an {@link com.bramerel.animation.video.editor.effects.editor.task.EditImageTask}.
 */
public final class EditImageRequest {
    public static final Companion Companion = new Companion();
    /**
     * Created without extras. Callers reach it through this public final field.
     */
    public final Intent intent;
    public final String inputPath;
    public final String outputPath;
    private final Context context;

    /**
     * AlterPhotoTask builds the request with the first constructor.
     */
    public EditImageRequest(Context context, String inputPath, String outputPath) {
        this(context, inputPath, outputPath, new Intent(context, EditImageTask.class));
    }

    private EditImageRequest(Context context, String inputPath, String outputPath, Intent intent) {
        this.context = context;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.intent = intent;
    }

    /**
     * Has only a private constructor and no members, so its only instance is the static Companion
     * field.
     */
    public static final class Companion {
        private Companion() {
        }

    }
}
