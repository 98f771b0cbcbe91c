package com.bramerel.animation.video.editor.effects.editor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.sticky.DeleteAction;
import com.bramerel.animation.video.editor.effects.sticky.ScaleAction;
import com.bramerel.animation.video.editor.effects.sticky.StickerIcon;

import java.util.Arrays;

/**
 * The editor's sticker panel: the sticker layer with a delete icon on the top-left corner of the
 * selected sticker and a turn-and-scale icon on its bottom-right corner.
 */
public class StickyView extends com.bramerel.animation.video.editor.effects.sticky.StickyView {

    public StickyView(Context context) {
        this(context, null);
    }

    public StickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_sticky_close), StickerIcon.LEFT_TOP);
        deleteIcon.iconEvent = new DeleteAction();
        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(context, R.drawable.ic_sticky_scale), StickerIcon.RIGHT_BOTTOM);
        scaleIcon.iconEvent = new ScaleAction();
        setIcons(Arrays.asList(deleteIcon, scaleIcon));
    }
}
