/*
 * Connects a PhotoCropTask's back and done views to its onViewClicked through debouncing
 * listeners; the views are held here only so that unbind can detach them. unbind clears target
 * first, so a second call throws.
 */
package com.bramerel.animation.video.editor.effects.task.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;

public class PhotoCropTask_ViewBinding implements Unbinder {
    private PhotoCropTask target;

    private View ivTaskBackView;
    private View ivDoneView;

    public PhotoCropTask_ViewBinding(final PhotoCropTask target, View source) {
        this.target = target;

        View view;

        // Both lookups are required, so a layout missing either id makes construction throw an
        // IllegalStateException.
        view = Utils.findRequiredView(source, R.id.ivTaskBack, "method 'onViewClicked'");
        ivTaskBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.ivDone, "method 'onViewClicked'");
        ivDoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        PhotoCropTask target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {

            this.target = null;

            ivTaskBackView.setOnClickListener(null);
            ivTaskBackView = null;

            ivDoneView.setOnClickListener(null);
            ivDoneView = null;
        }
    }
}
