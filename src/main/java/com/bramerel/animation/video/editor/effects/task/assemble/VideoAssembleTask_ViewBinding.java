/*
 * Connects a VideoAssembleTask to the views of its layout and routes their clicks to it. The
 * constructor resolves each view by resource id under the source root and stores typed references
 * in the target's fields. It also gives nine views a debouncing click listener, and each listener
 * forwards to target.onViewClicked. Clickable views are also kept in this object's own fields,
 * because unbind needs them to detach listeners after the target's fields have been nulled.
 * Construction must come before any use of the target's view fields, and unbind may run only once.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.PlayerView;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.sticky.StickyView;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import pl.droidsonroids.gif.GifImageView;

public class VideoAssembleTask_ViewBinding implements Unbinder {
    /**
     * The bound screen; set in the constructor and cleared by unbind, which uses null here to
     * detect a second call.
     */
    private VideoAssembleTask target;

    /**
     * References to the clickable views, kept only so unbind can remove their listeners; four of
     * them (ivTaskBack, llFrame, llEmoticonsList, llText) have no field in the target and are
     * reachable only from here.
     */
    private View llExportVideoView;
    private View ivPlayVidView;
    private View flVideoComponentsView;
    private View ivMoreOperationView;
    private View llOperationView;
    private View ivTaskBackView;
    private View llFrameView;
    private View llEmoticonsListView;
    private View llTextView;

    /**
     * source is the root searched for every id; each lookup is required, so a layout missing any
     * of these ids, or holding a view of another type, makes construction throw an
     * IllegalStateException whose message includes the quoted description.
     */
    public VideoAssembleTask_ViewBinding(final VideoAssembleTask target, View source) {
        this.target = target;

        View view;
        // One lookup serves two uses: the same View is cast into the target's field and also given
        // the listener, so both always refer to the same widget.
        view = Utils.findRequiredView(source, R.id.llExportVideo, "field 'llExportVideo' and method 'onViewClicked'");
        target.llExportVideo = Utils.castView(view, R.id.llExportVideo, "field 'llExportVideo'", LinearLayout.class);
        llExportVideoView = view;
        // DebouncingOnClickListener drops further clicks, on any debounced view, until the main
        // thread has run a reset posted by the first, so a quick double tap on export reaches
        // onViewClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // Views used only as fields are fetched and type-checked in a single call and get no
        // listener.
        target.exoPlayer = Utils.findRequiredViewAsType(source, R.id.exoPlayer, "field 'exoPlayer'", PlayerView.class);
        target.stickyView = Utils.findRequiredViewAsType(source, R.id.stickerView, "field 'stickyView'", StickyView.class);
        target.gifView = Utils.findRequiredViewAsType(source, R.id.gifView, "field 'gifView'", GifImageView.class);
        target.ivVidFrame = Utils.findRequiredViewAsType(source, R.id.ivVidFrame, "field 'ivVidFrame'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.ivPlayVid, "field 'ivPlayVid' and method 'onViewClicked'");
        target.ivPlayVid = Utils.castView(view, R.id.ivPlayVid, "field 'ivPlayVid'", ImageView.class);
        ivPlayVidView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // The whole video container takes clicks as well; all nine listeners call the same
        // onViewClicked, so the handler has to tell them apart by the view it receives.
        view = Utils.findRequiredView(source, R.id.flVideoComponents, "field 'flVideoComponents' and method 'onViewClicked'");
        target.flVideoComponents = Utils.castView(view, R.id.flVideoComponents, "field 'flVideoComponents'", RelativeLayout.class);
        flVideoComponentsView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.ivMoreOperation, "field 'ivMoreOperation' and method 'onViewClicked'");
        target.ivMoreOperation = Utils.castView(view, R.id.ivMoreOperation, "field 'ivMoreOperation'", AppCompatImageView.class);
        ivMoreOperationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // These RecyclerView and LinearLayout pairs are only stored; no listener or adapter is
        // attached to them here.
        target.rvOperation = Utils.findRequiredViewAsType(source, R.id.rvOperation, "field 'rvOperation'", RecyclerView.class);
        target.llOperationList = Utils.findRequiredViewAsType(source, R.id.llOperationList, "field 'llOperationList'", LinearLayout.class);
        target.rvFrames = Utils.findRequiredViewAsType(source, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
        target.llFrames = Utils.findRequiredViewAsType(source, R.id.llFrames, "field 'llFrames'", LinearLayout.class);
        target.rvEmo = Utils.findRequiredViewAsType(source, R.id.rvEmo, "field 'rvEmo'", RecyclerView.class);
        target.llEmo = Utils.findRequiredViewAsType(source, R.id.llEmo, "field 'llEmo'", LinearLayout.class);

        // Of the operation views only llOperation gets a listener; ivOperation and tvOperation
        // below are stored without one.
        view = Utils.findRequiredView(source, R.id.llOperation, "field 'llOperation' and method 'onViewClicked'");
        target.llOperation = Utils.castView(view, R.id.llOperation, "field 'llOperation'", LinearLayout.class);
        llOperationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // The icon and label pairs for the four options are cast to AppCompatImageView and
        // CommonTextView, so a layout using another view type for any of them fails the cast at
        // construction.
        target.ivOperation = Utils.findRequiredViewAsType(source, R.id.ivOperation, "field 'ivOperation'", AppCompatImageView.class);
        target.tvOperation = Utils.findRequiredViewAsType(source, R.id.tvOperation, "field 'tvOperation'", CommonTextView.class);
        target.ivFrame = Utils.findRequiredViewAsType(source, R.id.ivFrame, "field 'ivFrame'", AppCompatImageView.class);
        target.tvFrame = Utils.findRequiredViewAsType(source, R.id.tvFrame, "field 'tvFrame'", CommonTextView.class);
        target.ivEmoticon = Utils.findRequiredViewAsType(source, R.id.ivEmoticon, "field 'ivEmoticon'", AppCompatImageView.class);
        target.tvEmoticon = Utils.findRequiredViewAsType(source, R.id.tvEmoticon, "field 'tvEmoticon'", CommonTextView.class);
        target.ivText = Utils.findRequiredViewAsType(source, R.id.ivText, "field 'ivText'", AppCompatImageView.class);
        target.tvText = Utils.findRequiredViewAsType(source, R.id.tvText, "field 'tvText'", CommonTextView.class);

        // These four views are looked up only for their clicks; the description names just the
        // method because the target has no field to fill.
        view = Utils.findRequiredView(source, R.id.ivTaskBack, "method 'onViewClicked'");
        ivTaskBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.llFrame, "method 'onViewClicked'");
        llFrameView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.llEmoticonsList, "method 'onViewClicked'");
        llEmoticonsListView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.llText, "method 'onViewClicked'");
        llTextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        // Copying target into a local lets the method clear this.target before touching the
        // target's fields while still reaching them through the local.
        VideoAssembleTask target = this.target;

        // A second unbind finds target null and throws, so callers must unbind exactly once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {

            // Cleared before the rest so that a repeated call hits the check above even if a later
            // step throws.
            this.target = null;

            // Nulling the target's fields drops its references to the view tree, so the target no
            // longer holds these views after unbind.
            target.llExportVideo = null;
            target.exoPlayer = null;
            target.stickyView = null;
            target.gifView = null;
            target.ivVidFrame = null;
            target.ivPlayVid = null;
            target.flVideoComponents = null;
            target.ivMoreOperation = null;
            target.rvOperation = null;
            target.llOperationList = null;
            target.rvFrames = null;
            target.llFrames = null;
            target.rvEmo = null;
            target.llEmo = null;
            target.llOperation = null;
            target.ivOperation = null;
            target.tvOperation = null;
            target.ivFrame = null;
            target.tvFrame = null;
            target.ivEmoticon = null;
            target.tvEmoticon = null;
            target.ivText = null;
            target.tvText = null;

            // Listeners are removed through the fields kept here; each anonymous listener captures
            // target and would otherwise keep it reachable from the views.
            llExportVideoView.setOnClickListener(null);
            llExportVideoView = null;

            ivPlayVidView.setOnClickListener(null);
            ivPlayVidView = null;

            flVideoComponentsView.setOnClickListener(null);
            flVideoComponentsView = null;

            ivMoreOperationView.setOnClickListener(null);
            ivMoreOperationView = null;

            llOperationView.setOnClickListener(null);
            llOperationView = null;

            ivTaskBackView.setOnClickListener(null);
            ivTaskBackView = null;

            llFrameView.setOnClickListener(null);
            llFrameView = null;

            llEmoticonsListView.setOnClickListener(null);
            llEmoticonsListView = null;

            llTextView.setOnClickListener(null);
            llTextView = null;
        }
    }
}
