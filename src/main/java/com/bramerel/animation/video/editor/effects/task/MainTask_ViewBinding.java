/*
 * Connects MainTask's four home buttons to its onViewClicked method. The constructor looks up each
 * view by id, keeps it, and installs a debouncing click listener that forwards the clicked view.
 * unbind reverses this exactly once, removing the listeners and dropping every reference to the
 * activity and its views.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;

public class MainTask_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private MainTask target;

  private View viewStart;

  private View viewCreation;

  private View viewRate;

  private View viewShare;

  public MainTask_ViewBinding(final MainTask target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when source lacks the id, naming onViewClicked in its message, so a
    // layout missing llStart, llCreation, llRate or llShare fails at bind time rather than on
    // click.
    view = Utils.findRequiredView(source, R.id.llStart, "method 'onViewClicked'");
    viewStart = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a double tap does not call onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llCreation, "method 'onViewClicked'");
    viewCreation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llRate, "method 'onViewClicked'");
    viewRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llShare, "method 'onViewClicked'");
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MainTask target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each listener captures target, so removing them keeps the views from holding the activity
    // reachable.
    viewStart.setOnClickListener(null);
    viewStart = null;
    viewCreation.setOnClickListener(null);
    viewCreation = null;
    viewRate.setOnClickListener(null);
    viewRate = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
  }
}
