/*
 * Connects the share screen's layout to ShareAppProductionsTask. The constructor looks up the
 * player view and five clickable views in the given root, then routes each click to
 * target.onViewClicked, and unbind undoes all of this. The view fields are kept only so unbind can
 * remove their listeners. Because target is cleared on the first unbind, a second call throws
 * IllegalStateException.
 */
package com.bramerel.animation.video.editor.effects.task.production;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.bramerel.animation.video.editor.effects.R;

public class ShareAppProductionsTask_ViewBinding implements Unbinder {
    private ShareAppProductionsTask target;

    private View viewTaskBack;
    private View viewShareWithMore;
    private View viewShareOnFB;
    private View viewShareOnInsta;
    private View viewShareOnWp;

    public ShareAppProductionsTask_ViewBinding(final ShareAppProductionsTask target, View source) {
        this.target = target;

        View view;
        // The findRequired lookups throw when the id is missing from the layout, naming the field
        // or method in the message, so a missing view fails at bind time rather than on click.
        target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", PlayerView.class);
        view = Utils.findRequiredView(source, R.id.ivTaskBack, "method 'onViewClicked'");
        viewTaskBack = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap does not start two choosers.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.shareOnWp, "method 'onViewClicked'");
        viewShareOnWp = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.shareOnFB, "method 'onViewClicked'");
        viewShareOnFB = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.shareOnInsta, "method 'onViewClicked'");

        this.viewShareOnInsta = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.shareWithMore, "method 'onViewClicked'");
        this.viewShareWithMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {
                target.onViewClicked(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        ShareAppProductionsTask target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clears the task's player view reference and removes every listener, so neither object
        // holds the other's views after unbind.
        target.videoView = null;

        viewTaskBack.setOnClickListener(null);
        viewTaskBack = null;
        viewShareOnWp.setOnClickListener(null);
        viewShareOnWp = null;
        viewShareOnFB.setOnClickListener(null);
        viewShareOnFB = null;
        viewShareOnInsta.setOnClickListener(null);
        viewShareOnInsta = null;
        viewShareWithMore.setOnClickListener(null);
        viewShareWithMore = null;
    }
}
