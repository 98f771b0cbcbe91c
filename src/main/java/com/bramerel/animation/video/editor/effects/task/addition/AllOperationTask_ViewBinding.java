/*
 * Binds the AllOperationTask screen's views. The constructor finds the list and the empty-state
 * text inside the given root, stores them on the target, and routes taps on the back image to
 * target.onViewClicked(). unbind() undoes this once by clearing both fields and the listener.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;

public class AllOperationTask_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind(); null afterwards marks the binding as spent, so a second
   * unbind() throws.
   */
  private AllOperationTask target;

  private View ivTaskBackView;

  public AllOperationTask_ViewBinding(AllOperationTask target, View view) {
    this.target = target;

    target.rvAllOperationList = Utils.findRequiredViewAsType(view, R.id.rvAllOperationList, "field 'rvAllOperationList'", RecyclerView.class);
    target.tvNoData = Utils.findRequiredViewAsType(view, R.id.tvNoData, "field 'tvNoData'", TextView.class);
    // This reassigns the view parameter, so this lookup must stay last: any lookup added after it
    // would search under the back image instead of the root.
    view = Utils.findRequiredView(view, R.id.ivTaskBack, "method 'onViewClicked'");
    ivTaskBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AllOperationTask target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.rvAllOperationList = null;
    target.tvNoData = null;

    // Removing the listener drops the anonymous class, which holds the target captured by the
    // constructor.
    ivTaskBackView.setOnClickListener(null);
    ivTaskBackView = null;
  }
}
