/*
 * Assigns VideoFormationTask's preview image and progress label from its layout when
 * ButterKnife.bind runs in onCreate, and clears them again on unbind.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

public class VideoFormationTask_ViewBinding implements Unbinder {
    private VideoFormationTask target;

    public VideoFormationTask_ViewBinding(VideoFormationTask target, View source) {
        this.target = target;
        // findRequiredViewAsType fails at bind time if either id is absent or has another view
        // type.
        target.ivPreview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'ivPreview'", AppCompatImageView.class);
        target.tvProgress = Utils.findRequiredViewAsType(source, R.id.tvProgress, "field 'tvProgress'", CommonTextView.class);
    }

    @Override
    public void unbind() {
        VideoFormationTask target = this.target;
        // A second unbind throws instead of clearing again, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.ivPreview = null;
        target.tvProgress = null;
    }
}
