/*
 * Button subclass that adds no behaviour to AppCompatButton; each of its three constructors hands
 * its arguments unchanged to the matching super constructor.
 */
package com.bramerel.animation.video.editor.effects.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/** The app's Button, usable from layouts and code. */
public class CommonButton extends AppCompatButton {
    public CommonButton(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form with the XML attributes.
     */
    public CommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names the theme attribute that supplies default styling.
     */
    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
