/*
 * Binds VideoGalleryTask's views and its back-button click, as ButterKnife.bind(this) in onCreate
 * expects of a class named after the activity plus _ViewBinding. The constructor fills the eight
 * view fields by id and routes ivTaskBack to onViewClicked; unbind undoes both.
 */
package com.bramerel.animation.video.editor.effects.task.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

public class VideoGalleryTask_ViewBinding implements Unbinder {
    private VideoGalleryTask target;
    private View backView;

    public VideoGalleryTask_ViewBinding(VideoGalleryTask videoGalleryTask, View view) {
        this.target = videoGalleryTask;
        // findRequiredViewAsType throws if an id is missing from the bound view or has another
        // view type, so each of these ids must exist in the inflated layout.
        videoGalleryTask.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", CommonTextView.class);
        videoGalleryTask.flDataView = Utils.findRequiredViewAsType(view, R.id.flDataView, "field 'flDataView'", FrameLayout.class);
        videoGalleryTask.rvDirList = Utils.findRequiredViewAsType(view, R.id.rvDirList, "field 'rvDirList'", RecyclerView.class);
        videoGalleryTask.rvPhotoList = Utils.findRequiredViewAsType(view, R.id.rvPhotoList, "field 'rvPhotoList'", RecyclerView.class);
        videoGalleryTask.tvNoData = Utils.findRequiredViewAsType(view, R.id.tvNoData, "field 'tvNoData'", CommonTextView.class);
        videoGalleryTask.llSelectedView = Utils.findRequiredViewAsType(view, R.id.llSelectedView, "field 'llSelectedView'", LinearLayout.class);
        videoGalleryTask.tvSelPhotoCount = Utils.findRequiredViewAsType(view, R.id.tvSelPhotoCount, "field 'tvSelPhotoCount'", CommonTextView.class);
        videoGalleryTask.rvSelPhotos = Utils.findRequiredViewAsType(view, R.id.rvSelPhotos, "field 'rvSelPhotos'", RecyclerView.class);
        View findRequiredView = Utils.findRequiredView(view, R.id.ivTaskBack, "method 'onViewClicked'");
        this.backView = findRequiredView;
        // DebouncingOnClickListener drops clicks that arrive right after one already handled, so a
        // double tap on back runs onViewClicked once.
        findRequiredView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        VideoGalleryTask target = this.target;
        // A second unbind throws instead of clearing the fields twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the activity's fields and detaching the listener stops the binding from keeping
        // the views or the activity reachable.
        this.target = null;
        target.tvTitle = null;
        target.flDataView = null;
        target.rvDirList = null;
        target.rvPhotoList = null;
        target.tvNoData = null;
        target.llSelectedView = null;
        target.tvSelPhotoCount = null;
        target.rvSelPhotos = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
