package com.bramerel.animation.video.editor.effects.model.photo;

import java.util.ArrayList;

/**
 * One media folder (bucket) and its photos or videos.
 */
public class DirectoryItem {
    public String folderName;
    public ArrayList<PhotoItem> photoList = new ArrayList<>();
}
