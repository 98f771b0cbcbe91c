/*
 * Connects MelodyTask's layout to its fields and click handler. The constructor looks up sixteen
 * views by id in the given root and stores each on the target. It also sends taps on five views to
 * the single onViewClicked(View), four of which are those stored fields plus the back image.
 * unbind() must be called at most once: it nulls the target reference first, then the sixteen
 * target fields, then removes each listener through the views this class kept. A second call
 * throws instead of touching views again.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.innovattic.rangeseekbar.RangeSeekBar;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.view.CommonButton;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

public class MelodyTask_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind(); it is the flag unbind() tests to refuse a
   * second call.
   */
  private MelodyTask target;

  /**
   * Each of these five fields keeps a view that received a click listener, so unbind() can detach
   * it later; ivTaskBackView is the only one whose view is not also stored on the target.
   */
  private View btnOnlineMelodyView;

  private View btnMelodyView;

  private View btnFileManagerView;

  private View llRootView;

  private View ivTaskBackView;

  public MelodyTask_ViewBinding(MelodyTask target, View view) {
    this.target = target;

    // Every required lookup throws IllegalStateException, naming the quoted description, when the
    // id is missing from the root. The layout must therefore contain all of these ids or
    // construction fails before the remaining fields are set.
    target.tabLayout = Utils.findRequiredViewAsType(view, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    // One lookup serves both the field and the listener; the local clickableView is reused for
    // each later clickable view.
    View clickableView = Utils.findRequiredView(view, R.id.btnOnlineMelody, "field 'btnOnlineMelody' and method 'onViewClicked'");
    // castView checks the found view's class separately and also throws, with the field
    // description, when the type in the layout does not match.
    target.btnOnlineMelody = Utils.castView(clickableView, R.id.btnOnlineMelody, "field 'btnOnlineMelody'", CommonButton.class);
    btnOnlineMelodyView = clickableView;
    // The debouncing listener ignores a further tap until the main thread re-enables clicks, so a
    // fast double tap reaches onViewClicked once.
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        // Passing the tapped view lets one handler serve all five click targets.
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.btnMelody, "field 'btnMelody' and method 'onViewClicked'");
    target.btnMelody = Utils.castView(clickableView, R.id.btnMelody, "field 'btnMelody'", CommonButton.class);
    btnMelodyView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    clickableView = Utils.findRequiredView(view, R.id.btnFileManager, "field 'btnFileManager' and method 'onViewClicked'");
    target.btnFileManager = Utils.castView(clickableView, R.id.btnFileManager, "field 'btnFileManager'", CommonButton.class);
    btnFileManagerView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.rvOnlineMelody = Utils.findRequiredViewAsType(view, R.id.rvOnlineMelody, "field 'rvOnlineMelody'", RecyclerView.class);
    target.rvMelody = Utils.findRequiredViewAsType(view, R.id.rvMelody, "field 'rvMelody'", RecyclerView.class);
    // The root LinearLayout is itself a click target and reports to the same handler as the
    // buttons.
    clickableView = Utils.findRequiredView(view, R.id.llRoot, "field 'llRoot' and method 'onViewClicked'");
    target.llRoot = Utils.castView(clickableView, R.id.llRoot, "field 'llRoot'", LinearLayout.class);
    llRootView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.rvFileManager = Utils.findRequiredViewAsType(view, R.id.rvFileManager, "field 'rvFileManager'", RecyclerView.class);
    target.tvNoStorageMelody = Utils.findRequiredViewAsType(view, R.id.tvNoStorageMelody, "field 'tvNoStorageMelody'", CommonTextView.class);
    target.llFileManager = Utils.findRequiredViewAsType(view, R.id.llFileManager, "field 'llFileManager'", LinearLayout.class);
    target.tvNoData = Utils.findRequiredViewAsType(view, R.id.tvNoData, "field 'tvNoData'", CommonTextView.class);
    target.tvStartTime = Utils.findRequiredViewAsType(view, R.id.tvStartTime, "field 'tvStartTime'", CommonTextView.class);
    target.tvEndTime = Utils.findRequiredViewAsType(view, R.id.tvEndTime, "field 'tvEndTime'", CommonTextView.class);
    target.llTime = Utils.findRequiredViewAsType(view, R.id.llTime, "field 'llTime'", LinearLayout.class);
    // The range bar comes from the rangeseekbar library, not a platform widget, so the layout must
    // declare that class for the cast to succeed.
    target.sbMelodyRange = Utils.findRequiredViewAsType(view, R.id.sbMelodyRange, "field 'sbMelodyRange'", RangeSeekBar.class);
    target.tvAddMelody = Utils.findRequiredViewAsType(view, R.id.tvAddMelody, "field 'tvAddMelody'", CommonTextView.class);
    // The back image only gets a listener; MelodyTask has no field for it.
    clickableView = Utils.findRequiredView(view, R.id.ivTaskBack, "method 'onViewClicked'");
    ivTaskBackView = clickableView;
    clickableView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MelodyTask target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing this before anything else makes a repeat call hit the check above, even if a later
    // step in this method throws.
    this.target = null;

    target.tabLayout = null;
    target.btnOnlineMelody = null;
    target.btnMelody = null;
    target.btnFileManager = null;
    target.rvOnlineMelody = null;
    target.rvMelody = null;
    target.llRoot = null;
    target.rvFileManager = null;
    target.tvNoStorageMelody = null;
    target.llFileManager = null;
    target.tvNoData = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.llTime = null;
    target.sbMelodyRange = null;
    target.tvAddMelody = null;

    // Removing the listeners drops the anonymous classes, each of which holds the target captured
    // by the constructor, so the views no longer keep MelodyTask reachable.
    btnOnlineMelodyView.setOnClickListener(null);
    btnOnlineMelodyView = null;
    btnMelodyView.setOnClickListener(null);
    btnMelodyView = null;
    btnFileManagerView.setOnClickListener(null);
    btnFileManagerView = null;
    llRootView.setOnClickListener(null);
    llRootView = null;
    ivTaskBackView.setOnClickListener(null);
    ivTaskBackView = null;
  }
}
