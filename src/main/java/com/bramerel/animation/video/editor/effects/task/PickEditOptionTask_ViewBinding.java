/*
 * Wires PickEditOptionTask's three pick buttons to onViewClicked. Each view is found by id, kept,
 * and given a debouncing listener that forwards the click; unbind clears those listeners and
 * references exactly once.
 */
package com.bramerel.animation.video.editor.effects.task;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;

public class PickEditOptionTask_ViewBinding implements Unbinder {
  private PickEditOptionTask target;

  private View viewPickSingle;

  private View viewPickMany;

  private View viewPickVideo;

  public PickEditOptionTask_ViewBinding(final PickEditOptionTask target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks btnPickSingle; the same holds for the other two ids.
    view = Utils.findRequiredView(source, R.id.btnPickSingle, "method 'onViewClicked'");
    viewPickSingle = view;
    // Debouncing drops a repeat tap that arrives before the first has been handled, so a quick
    // double tap starts only one permission check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPickMany, "method 'onViewClicked'");
    viewPickMany = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPickVideo, "method 'onViewClicked'");
    viewPickVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PickEditOptionTask target = this.target;
    // Calling unbind twice throws, since the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the listeners releases the captured target, so the views no longer keep the
    // activity reachable.
    viewPickSingle.setOnClickListener(null);
    viewPickSingle = null;
    viewPickMany.setOnClickListener(null);
    viewPickMany = null;
    viewPickVideo.setOnClickListener(null);
    viewPickVideo = null;
  }
}
