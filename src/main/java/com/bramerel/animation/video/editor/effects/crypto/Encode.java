package com.bramerel.animation.video.editor.effects.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API protocol's cipher: AES/CBC/PKCS5Padding with the shared key, then Base64 for transport.
 * The server encrypts its replies the same way and Decode reverses it.
 */
public class Encode {
    static final byte[] KEY = "PhotoAnimEffects".getBytes(StandardCharsets.UTF_8);
    static final byte[] IV = "ApiProtocolIv016".getBytes(StandardCharsets.UTF_8);
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
