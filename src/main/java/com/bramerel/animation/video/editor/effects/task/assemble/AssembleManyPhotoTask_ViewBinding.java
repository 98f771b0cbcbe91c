/*
 * Wires AssembleManyPhotoTask's editing screen to its layout. The constructor looks up thirty-five
 * views by id in the given root and stores them on the target: the photo and sticker area, GIF and
 * frame images, playback time and progress bar, the lists for sequel, operation, frame and
 * emoticon choices, and the icon and label pairs of the bottom bar. Twelve views send taps to the
 * single onViewClicked(View); five of them are also stored fields, and seven are used only for
 * clicks. unbind() runs once, clearing the target reference, the thirty-five fields, and the
 * twelve listeners in that order.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.sticky.StickyView;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import pl.droidsonroids.gif.GifImageView;

public class AssembleManyPhotoTask_ViewBinding implements Unbinder {
  /**
   * Null after unbind(); that state is what lets unbind() reject a repeat call.
   */
  private AssembleManyPhotoTask target;

  /**
   * Each of these twelve View fields keeps a view that got a listener, only so unbind() can remove
   * it.
   */
  private View ivPlayVidView;

  private View flVidComponentsView;

  private View llSequelView;

  private View llOperationView;

  /**
   * llExportVideoView is the last view that is also stored on the target; the seven fields after
   * it hold views the target never sees.
   */
  private View llExportVideoView;

  private View ivTaskBackView;

  private View ivMoreOperationView;

  private View llTextView;

  private View llEmoticonsListView;

  private View llMelodyView;

  private View llFrameView;

  private View llMoreView;

  public AssembleManyPhotoTask_ViewBinding(AssembleManyPhotoTask target, View view) {
    this.target = target;

    // A missing id here or in any later lookup throws IllegalStateException with the quoted
    // description, so every id must be present in the inflated layout.
    target.ivSelPhoto = Utils.findRequiredViewAsType(view, R.id.ivSelPhoto, "field 'ivSelPhoto'", ImageView.class);
    // The field name and the layout id differ: stickyView is filled from R.id.stickerView, and
    // renaming either side must keep that pairing.
    target.stickyView = Utils.findRequiredViewAsType(view, R.id.stickerView, "field 'stickyView'", StickyView.class);
    target.gifView = Utils.findRequiredViewAsType(view, R.id.gifView, "field 'gifView'", GifImageView.class);
    target.ivVidFrame = Utils.findRequiredViewAsType(view, R.id.ivVidFrame, "field 'ivVidFrame'", ImageView.class);
    // This view is found once and then both cast into the field and given a listener;
    // clickableView is reused for every later click target.
    View clickableView = Utils.findRequiredView(view, R.id.ivPlayVid, "field 'ivPlayVid' and method 'onViewClicked'");
    target.ivPlayVid = Utils.castView(clickableView, R.id.ivPlayVid, "field 'ivPlayVid'", ImageView.class);
    ivPlayVidView = clickableView;
    // Debounced: a second tap arriving before the main thread re-enables clicks is dropped, so
    // onViewClicked runs once per quick double tap.
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        // The tapped view is passed through so one handler can tell the twelve sources apart.
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.flVidComponents, "field 'flVidComponents' and method 'onViewClicked'");
    // Despite the fl prefix, the cast requires a RelativeLayout; the layout must use that class or
    // castView throws.
    target.flVidComponents = Utils.castView(clickableView, R.id.flVidComponents, "field 'flVidComponents'", RelativeLayout.class);
    flVidComponentsView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvCurrTime = Utils.findRequiredViewAsType(view, R.id.tvCurrTime, "field 'tvCurrTime'", CommonTextView.class);
    // The duration bar is an AppCompatSeekBar; a plain SeekBar in the layout would fail the cast.
    target.sbDuration = Utils.findRequiredViewAsType(view, R.id.sbDuration, "field 'sbDuration'", AppCompatSeekBar.class);
    target.tvEndTime = Utils.findRequiredViewAsType(view, R.id.tvEndTime, "field 'tvEndTime'", CommonTextView.class);
    target.llProgress = Utils.findRequiredViewAsType(view, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.flVideoDuration = Utils.findRequiredViewAsType(view, R.id.flVideoDuration, "field 'flVideoDuration'", FrameLayout.class);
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
    // llSequel is both stored and clickable, unlike the other bottom-bar containers, which only
    // get listeners further down.
    clickableView = Utils.findRequiredView(view, R.id.llSequel, "field 'llSequel' and method 'onViewClicked'");
    target.llSequel = Utils.castView(clickableView, R.id.llSequel, "field 'llSequel'", LinearLayout.class);
    llSequelView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ivSequel = Utils.findRequiredViewAsType(view, R.id.ivSequel, "field 'ivSequel'", ImageView.class);
    target.tvSequel = Utils.findRequiredViewAsType(view, R.id.tvSequel, "field 'tvSequel'", TextView.class);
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
    // The export control is the last view that is both a field and a click target.
    clickableView = Utils.findRequiredView(view, R.id.llExportVideo, "field 'llExportVideo' and method 'onViewClicked'");
    target.llExportVideo = Utils.castView(clickableView, R.id.llExportVideo, "field 'llExportVideo'", LinearLayout.class);
    llExportVideoView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // From here on, each view is looked up only to attach a listener; the target gets no field for
    // these seven.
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
    // The last click target; after this, every view the constructor touched is recorded either on
    // the target or in a field of this class.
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
    AssembleManyPhotoTask target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulling first means a second unbind() throws at the check above, even if clearing below
    // fails partway.
    this.target = null;

    // Only fields this class assigned are cleared here; other state on the target is left
    // untouched.
    target.ivSelPhoto = null;
    target.stickyView = null;
    target.gifView = null;
    target.ivVidFrame = null;
    target.ivPlayVid = null;
    target.flVidComponents = null;
    target.tvCurrTime = null;
    target.sbDuration = null;
    target.tvEndTime = null;
    target.llProgress = null;
    target.flVideoDuration = null;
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
    target.ivSequel = null;
    target.tvSequel = null;
    target.llOperation = null;
    target.ivOperation = null;
    target.tvOperation = null;
    target.ivMelody = null;
    target.tvMelody = null;
    target.ivFrame = null;
    target.tvFrame = null;
    target.ivMore = null;
    target.tvMore = null;
    target.llExportVideo = null;

    // Each listener's anonymous class holds the target captured in the constructor, so removing it
    // keeps the views from holding the task reachable; the view references are then dropped as
    // well.
    ivPlayVidView.setOnClickListener(null);
    ivPlayVidView = null;
    flVidComponentsView.setOnClickListener(null);
    flVidComponentsView = null;
    llSequelView.setOnClickListener(null);
    llSequelView = null;
    llOperationView.setOnClickListener(null);
    llOperationView = null;
    llExportVideoView.setOnClickListener(null);
    llExportVideoView = null;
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
