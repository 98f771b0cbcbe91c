package com.bramerel.animation.video.editor.effects.model;

/**
 * Decrypted reply of the token request.
 */
public class ApiResponse {
    public boolean status;
    public String token;
}
