/*
 * Wires SplashTask's layout views to its fields and routes taps on both buttons to onViewClicked
 * when ButterKnife.bind runs in onCreate. The constructor looks up each view by id and fails if
 * one is absent or of the wrong type. unbind detaches the two click listeners the constructor
 * installed.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.view.View;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.view.CommonButton;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

public class SplashTask_ViewBinding implements Unbinder {
    private SplashTask target;
    /**
     * The two button views are kept so unbind can remove their click listeners.
     */
    private View downloadView;
    private View skipView;

    public SplashTask_ViewBinding(SplashTask target, View source) {
        this.target = target;
        target.llSplash = Utils.findRequiredViewAsType(source, R.id.llSplash, "field 'llSplash'", ConstraintLayout.class);
        target.tvUpdAppname = Utils.findRequiredViewAsType(source, R.id.tvUpdAppname, "field 'tvUpdAppname'", CommonTextView.class);
        target.tvUpdDesc = Utils.findRequiredViewAsType(source, R.id.tvUpdDesc, "field 'tvUpdDesc'", CommonTextView.class);
        target.llUpdate = Utils.findRequiredViewAsType(source, R.id.llUpdate, "field 'llUpdate'", LinearLayout.class);
        // btnDownload is both a bound field and a click target, so it is found as a plain View,
        // then cast for the field, and that same View gets the listener.
        View downloadCommonButton = Utils.findRequiredView(source, R.id.btnDownload, "field 'btnDownload' and method 'onViewClicked'");
        target.btnDownload = Utils.castView(downloadCommonButton, R.id.btnDownload, "field 'btnDownload'", CommonButton.class);
        downloadView = downloadCommonButton;
        // DebouncingOnClickListener ignores further clicks until its posted reset runs on the main
        // thread, so a fast double tap calls onViewClicked once.
        downloadCommonButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        View skipCommonButton = Utils.findRequiredView(source, R.id.btnSkip, "field 'btnSkip' and method 'onViewClicked'");
        target.btnSkip = Utils.castView(skipCommonButton, R.id.btnSkip, "field 'btnSkip'", CommonButton.class);
        skipView = skipCommonButton;
        skipCommonButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // Only the held references and listeners are cleared; the view fields assigned on the
        // target stay set.
        target = null;

        downloadView.setOnClickListener(null);
        downloadView = null;
        skipView.setOnClickListener(null);
        skipView = null;
    }
}
