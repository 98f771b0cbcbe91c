package com.bramerel.animation.video.editor.effects.util.logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    /** Debug log; a null message is logged as "null". */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
