/*
 * Binds AppProductionsListTask's grid, its empty-text view and its back button for
 * ButterKnife.bind(this). The constructor looks up both views by id, throwing if either is
 * missing, and sends debounced ivTaskBack clicks to onViewClicked. unbind clears them and throws
 * if called a second time.
 */
package com.bramerel.animation.video.editor.effects.task.production;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;

public class AppProductionsListTask_ViewBinding implements Unbinder {
    private AppProductionsListTask target;
    private View backView;

    public AppProductionsListTask_ViewBinding(AppProductionsListTask task, View view) {
        this.target = task;
        task.rvProductionsList = Utils.findRequiredViewAsType(view, R.id.rvProductionsList, "field 'rvProductionsList'", RecyclerView.class);
        task.tvNoProductions = Utils.findRequiredViewAsType(view, R.id.tvNoProductions, "field 'tvNoProductions'", TextView.class);
        backView = Utils.findRequiredView(view, R.id.ivTaskBack, "method 'onViewClicked'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AppProductionsListTask target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the fields and the listener drops the references that would keep the views and
        // the activity reachable after unbind.
        this.target = null;

        target.rvProductionsList = null;
        target.tvNoProductions = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
