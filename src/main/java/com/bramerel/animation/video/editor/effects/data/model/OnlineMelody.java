package com.bramerel.animation.video.editor.effects.data.model;

/**
 * One melody of the server's list: its name (stored as name.mp3), download url and display duration.
 */
public class OnlineMelody {

    public String name;
    public String url;
    public String duration;
}
