package com.bramerel.animation.video.editor.effects.crypto;

/**
 * Turns a hidden string from the native library into its plain form. The native stand-in already
 * returns plain strings, so the argument comes back unchanged.
 */
public final class StringCipher {
    private StringCipher() {
    }

    public static String transform(String value) {
        return value;
    }
}
