/*
 * Binds SinglePhotoAssembleTask's editing screen to its layout. The constructor finds twenty-nine
 * views inside the given root and stores them on the target, including the main frame, the sticker
 * area, GIF and frame images, and the option lists and bottom-bar icons with their labels. It
 * routes taps on eleven views to onViewClicked(View). Four of those are stored fields; seven are
 * used only for clicks. unbind() must follow at most once: it clears the target reference, then
 * the twenty-nine fields, then detaches all eleven listeners.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.sticky.StickyView;

import pl.droidsonroids.gif.GifImageView;

public class SinglePhotoAssembleTask_ViewBinding implements Unbinder {
  /**
   * Holds the task only until unbind(), which sets it to null and treats null as already unbound.
   */
  private SinglePhotoAssembleTask target;

  /**
   * These eleven fields exist only so unbind() can find each view that received a listener and
   * detach it.
   */
  private View llExportVideoView;

  private View ivPlayVidView;

  private View flVidComponentsView;

  private View llOperationView;

  /**
   * From ivTaskBackView on, the recorded views have no matching field on the target.
   */
  private View ivTaskBackView;

  private View ivMoreOperationView;

  private View llTextView;

  private View llEmoticonsListView;

  private View llMelodyView;

  private View llFrameView;

  private View llMoreView;

  public SinglePhotoAssembleTask_ViewBinding(SinglePhotoAssembleTask target, View view) {
    this.target = target;

    // Any missing id throws IllegalStateException quoting the description; the export control is
    // looked up first, so its absence stops binding before any other field is set.
    View clickableView = Utils.findRequiredView(view, R.id.llExportVideo, "field 'llExportVideo' and method 'onViewClicked'");
    target.llExportVideo = Utils.castView(clickableView, R.id.llExportVideo, "field 'llExportVideo'", LinearLayout.class);
    llExportVideoView = clickableView;
    // Debouncing drops a tap that comes before the main thread re-enables clicks, so a rapid
    // double tap calls the handler once.
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        // The handler receives the tapped view, which is how one method serves all eleven click
        // targets.
        target.onViewClicked(clickedView);
      }
    });
    target.ivSelPhoto = Utils.findRequiredViewAsType(view, R.id.ivSelPhoto, "field 'ivSelPhoto'", ImageView.class);
    // The field is stickyView, but the id looked up is R.id.stickerView; both names must change
    // together.
    target.stickyView = Utils.findRequiredViewAsType(view, R.id.stickerView, "field 'stickyView'", StickyView.class);
    // flMain is bound here as a plain field with no listener.
    target.flMain = Utils.findRequiredViewAsType(view, R.id.flMain, "field 'flMain'", FrameLayout.class);
    target.gifView = Utils.findRequiredViewAsType(view, R.id.gifView, "field 'gifView'", GifImageView.class);
    target.ivVidFrame = Utils.findRequiredViewAsType(view, R.id.ivVidFrame, "field 'ivVidFrame'", ImageView.class);
    clickableView = Utils.findRequiredView(view, R.id.ivPlayVid, "field 'ivPlayVid' and method 'onViewClicked'");
    target.ivPlayVid = Utils.castView(clickableView, R.id.ivPlayVid, "field 'ivPlayVid'", ImageView.class);
    ivPlayVidView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.flVidComponents, "field 'flVidComponents' and method 'onViewClicked'");
    // The cast demands a RelativeLayout even though the name starts with fl; a different class in
    // the layout makes castView throw.
    target.flVidComponents = Utils.castView(clickableView, R.id.flVidComponents, "field 'flVidComponents'", RelativeLayout.class);
    flVidComponentsView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.rvSequel = Utils.findRequiredViewAsType(view, R.id.rvSequel, "field 'rvSequel'", RecyclerView.class);
    target.rvOperation = Utils.findRequiredViewAsType(view, R.id.rvOperation, "field 'rvOperation'", RecyclerView.class);
    target.llOperationList = Utils.findRequiredViewAsType(view, R.id.llOperationList, "field 'llOperationList'", LinearLayout.class);
    target.llFrames = Utils.findRequiredViewAsType(view, R.id.llFrames, "field 'llFrames'", LinearLayout.class);
    target.rvFrames = Utils.findRequiredViewAsType(view, R.id.rvFrames, "field 'rvFrames'", RecyclerView.class);
    target.llMoreOptions = Utils.findRequiredViewAsType(view, R.id.llMoreOptions, "field 'llMoreOptions'", LinearLayout.class);
    target.rvEmo = Utils.findRequiredViewAsType(view, R.id.rvEmo, "field 'rvEmo'", RecyclerView.class);
    target.ivText = Utils.findRequiredViewAsType(view, R.id.ivText, "field 'ivText'", ImageView.class);
    target.tvText = Utils.findRequiredViewAsType(view, R.id.tvText, "field 'tvText'", TextView.class);
    target.ivEmoticon = Utils.findRequiredViewAsType(view, R.id.ivEmoticon, "field 'ivEmoticon'", ImageView.class);
    target.tvEmoticon = Utils.findRequiredViewAsType(view, R.id.tvEmoticon, "field 'tvEmoticon'", TextView.class);
    // llSequel is bound only as a field and gets no listener, so taps on it never reach
    // onViewClicked.
    target.llSequel = Utils.findRequiredViewAsType(view, R.id.llSequel, "field 'llSequel'", LinearLayout.class);
    clickableView = Utils.findRequiredView(view, R.id.llOperation, "field 'llOperation' and method 'onViewClicked'");
    target.llOperation = Utils.castView(clickableView, R.id.llOperation, "field 'llOperation'", LinearLayout.class);
    llOperationView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivOperation = Utils.findRequiredViewAsType(view, R.id.ivOperation, "field 'ivOperation'", ImageView.class);
    target.tvOperation = Utils.findRequiredViewAsType(view, R.id.tvOperation, "field 'tvOperation'", TextView.class);
    target.ivMelody = Utils.findRequiredViewAsType(view, R.id.ivMelody, "field 'ivMelody'", ImageView.class);
    target.tvMelody = Utils.findRequiredViewAsType(view, R.id.tvMelody, "field 'tvMelody'", TextView.class);
    target.ivFrame = Utils.findRequiredViewAsType(view, R.id.ivFrame, "field 'ivFrame'", ImageView.class);
    target.tvFrame = Utils.findRequiredViewAsType(view, R.id.tvFrame, "field 'tvFrame'", TextView.class);
    target.ivMore = Utils.findRequiredViewAsType(view, R.id.ivMore, "field 'ivMore'", ImageView.class);
    target.tvMore = Utils.findRequiredViewAsType(view, R.id.tvMore, "field 'tvMore'", TextView.class);
    // The back image and the six controls after it get listeners only; SinglePhotoAssembleTask
    // keeps no reference to them.
    clickableView = Utils.findRequiredView(view, R.id.ivTaskBack, "method 'onViewClicked'");
    ivTaskBackView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.ivMoreOperation, "method 'onViewClicked'");
    ivMoreOperationView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.llText, "method 'onViewClicked'");
    llTextView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.llEmoticonsList, "method 'onViewClicked'");
    llEmoticonsListView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.llMelody, "method 'onViewClicked'");
    llMelodyView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.llFrame, "method 'onViewClicked'");
    llFrameView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // Last click target; every listener attached above has its view recorded in a field of this
    // class for unbind().
    clickableView = Utils.findRequiredView(view, R.id.llMore, "method 'onViewClicked'");
    llMoreView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SinglePhotoAssembleTask target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing this first guarantees a repeat call throws above rather than clearing the fields
    // again.
    this.target = null;

    target.llExportVideo = null;
    target.ivSelPhoto = null;
    target.stickyView = null;
    target.flMain = null;
    target.gifView = null;
    target.ivVidFrame = null;
    target.ivPlayVid = null;
    target.flVidComponents = null;
    target.rvSequel = null;
    target.rvOperation = null;
    target.llOperationList = null;
    target.llFrames = null;
    target.rvFrames = null;
    target.llMoreOptions = null;
    target.rvEmo = null;
    target.ivText = null;
    target.tvText = null;
    target.ivEmoticon = null;
    target.tvEmoticon = null;
    target.llSequel = null;
    target.llOperation = null;
    target.ivOperation = null;
    target.tvOperation = null;
    target.ivMelody = null;
    target.tvMelody = null;
    target.ivFrame = null;
    target.tvFrame = null;
    target.ivMore = null;
    target.tvMore = null;

    // Dropping the listeners releases the anonymous classes that captured the target, so the views
    // no longer keep the task reachable.
    llExportVideoView.setOnClickListener(null);
    llExportVideoView = null;
    ivPlayVidView.setOnClickListener(null);
    ivPlayVidView = null;
    flVidComponentsView.setOnClickListener(null);
    flVidComponentsView = null;
    llOperationView.setOnClickListener(null);
    llOperationView = null;
    ivTaskBackView.setOnClickListener(null);
    ivTaskBackView = null;
    ivMoreOperationView.setOnClickListener(null);
    ivMoreOperationView = null;
    llTextView.setOnClickListener(null);
    llTextView = null;
    llEmoticonsListView.setOnClickListener(null);
    llEmoticonsListView = null;
    llMelodyView.setOnClickListener(null);
    llMelodyView = null;
    llFrameView.setOnClickListener(null);
    llFrameView = null;
    llMoreView.setOnClickListener(null);
    llMoreView = null;
  }
}
