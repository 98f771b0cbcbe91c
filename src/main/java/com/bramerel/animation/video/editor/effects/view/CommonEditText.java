/*
 * EditText subclass that adds no behaviour to AppCompatEditText; each of its three constructors
 * hands its arguments unchanged to the matching super constructor.
 */
package com.bramerel.animation.video.editor.effects.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** The app's EditText, usable from layouts and code. */
public class CommonEditText extends AppCompatEditText {
    public CommonEditText(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls this two-argument form with the XML attributes.
     */
    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * defStyleAttr names the theme attribute that supplies default styling.
     */
    public CommonEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
