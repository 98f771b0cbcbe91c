/*
 * Turns Base64 text back into plain bytes using Encode's transformation, key and IV.
 */
package com.bramerel.animation.video.editor.effects.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reverses Encode: Base64 text in, the plain bytes out.
 */
public class Decode {

    public byte[] decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(Encode.TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Encode.KEY, "AES"), new IvParameterSpec(Encode.IV));
        // Surrounding whitespace is trimmed before decoding; malformed Base64 or bad padding
        // throws out of this line.
        return cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
    }
}
