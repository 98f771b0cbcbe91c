package com.bramerel.animation.video.editor.effects.model;

/**
 * Reply of the update check. type is "move", "force", "skip" or "normal"; versionCode is the
 * server's version as a numeric string.
 */
public class UpdateInfo {
    public boolean status;
    public String type;
    public String versionCode;
    public String appName;
    public String description;
    public String downloadText;
    public String skipText;
    public String url;
}
