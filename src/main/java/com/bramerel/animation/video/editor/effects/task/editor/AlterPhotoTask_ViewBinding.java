/*
 * Connects an AlterPhotoTask to its layout. The grid is resolved and cast into rvAlterPhotoList,
 * and the back and next views get debouncing listeners that forward to target.onViewClicked, which
 * branches on the view id. unbind clears the field and both listeners; a second call throws.
 */
package com.bramerel.animation.video.editor.effects.task.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.alteration.AlterGridView;

public class AlterPhotoTask_ViewBinding implements Unbinder {
    private AlterPhotoTask target;

    private View ivTaskBackView;
    private View llNextView;

    /**
     * A missing id, or a grid that is not an AlterGridView, makes construction throw an
     * IllegalStateException.
     */
    public AlterPhotoTask_ViewBinding(final AlterPhotoTask target, View source) {
        this.target = target;

        View view;
        target.rvAlterPhotoList = Utils.findRequiredViewAsType(source, R.id.rvAlterPhotoList, "field 'rvAlterPhotoList'", AlterGridView.class);

        view = Utils.findRequiredView(source, R.id.ivTaskBack, "method 'onViewClicked'");
        ivTaskBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.llNext, "method 'onViewClicked'");
        llNextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        AlterPhotoTask target = this.target;

        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {

            // Cleared before the rest, so a repeated call fails at the check above.
            this.target = null;

            target.rvAlterPhotoList = null;

            ivTaskBackView.setOnClickListener(null);
            ivTaskBackView = null;

            llNextView.setOnClickListener(null);
            llNextView = null;
        }
    }
}
