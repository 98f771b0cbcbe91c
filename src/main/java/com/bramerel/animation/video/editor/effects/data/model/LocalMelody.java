package com.bramerel.animation.video.editor.effects.data.model;

/**
 * One device audio entry from MediaStore: display name, file path and duration in milliseconds.
 */
public class LocalMelody {

    public String name;
    public String path;
    public String duration;

    public LocalMelody(String name, String path, String duration) {
        this.name = name;
        this.path = path;
        this.duration = duration;
    }
}
