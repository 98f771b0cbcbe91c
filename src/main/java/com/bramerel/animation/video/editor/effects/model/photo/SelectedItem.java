package com.bramerel.animation.video.editor.effects.model.photo;

/**
 * One entry of the pick strip: the photo's position in its folder, the folder's index and the path.
 */
public class SelectedItem {
    public int position;
    public int dirIndex;
    public String path;

    public SelectedItem(int position, int dirIndex, String path) {
        this.position = position;
        this.dirIndex = dirIndex;
        this.path = path;
    }
}
