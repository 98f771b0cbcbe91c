/*
 * Bottom-menu pager that ignores all touch, so its page changes only when code calls
 * setCurrentItem, which jumps without a scroll animation.
 */
package com.bramerel.animation.video.editor.effects.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.bramerel.animation.video.editor.effects.editor.utils.ExclusionRectHelper;

/**
 * The editor's bottom menu: pages change only through setCurrentItem, never by swiping.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper is made only on this constructor, the one used when the view is inflated from
        // layout.
        new ExclusionRectHelper(this);
    }

    @Override
    public void setCurrentItem(int item) {
        // Always jumps straight to the page, with no smooth scroll.
        super.setCurrentItem(item, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches still reach the buttons on the current page.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes nothing, so a swipe can't move the pager between pages.
        return false;
    }
}
