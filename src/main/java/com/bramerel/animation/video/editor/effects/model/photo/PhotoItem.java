package com.bramerel.animation.video.editor.effects.model.photo;

/**
 * One photo (or video) of a folder, a picked photo or an arranged photo.
 */
public class PhotoItem {
    public String photoPath;
    public String editedPhotoPath;
    public boolean selected;
    /**
     * How many times this photo sits in the pick strip (the same photo may be picked more than once).
     */
    public int selectedCount;
    /**
     * Position of the photo in its folder.
     */
    public int index;

    /**
     * Takes one pick of this photo back.
     */
    public void unselect() {
        if (selectedCount > 0) {
            selectedCount--;
        }
        selected = selectedCount > 0;
    }
}
