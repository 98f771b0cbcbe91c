/*
 * Looks up each view by id in a given root view and stores it in a field of the gallery screen,
 * failing if a required view is missing. It sends clicks on the back arrow and the Next button to
 * the screen's onViewClicked. unbind undoes all of this, and may be called only once per binding.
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

public class PhotoGalleryTask_ViewBinding implements Unbinder {
    /**
     * Held only so unbind can clear the screen's fields. It becomes null after unbind.
     */
    private PhotoGalleryTask target;
    private View ivTaskBackView;
    private View btnNextView;

    
    /**
     * The fields must be assigned before onCreate touches them, which is why ButterKnife.bind runs
     * right after setContentView.
     */
    public PhotoGalleryTask_ViewBinding(final PhotoGalleryTask target, View view) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", CommonTextView.class);
        target.flDataView = Utils.findRequiredViewAsType(view, R.id.flDataView, "field 'flDataView'", FrameLayout.class);
        target.rvDirList = Utils.findRequiredViewAsType(view, R.id.rvDirList, "field 'rvDirList'", RecyclerView.class);
        target.rvPhotoList = Utils.findRequiredViewAsType(view, R.id.rvPhotoList, "field 'rvPhotoList'", RecyclerView.class);
        target.tvNoData = Utils.findRequiredViewAsType(view, R.id.tvNoData, "field 'tvNoData'", CommonTextView.class);
        target.llSelectedView = Utils.findRequiredViewAsType(view, R.id.llSelectedView, "field 'llSelectedView'", LinearLayout.class);
        target.tvSelPhotoCount = Utils.findRequiredViewAsType(view, R.id.tvSelPhotoCount, "field 'tvSelPhotoCount'", CommonTextView.class);
        target.rvSelPhotos = Utils.findRequiredViewAsType(view, R.id.rvSelPhotos, "field 'rvSelPhotos'", RecyclerView.class);
        // The clickable views are kept in fields so unbind can detach their listeners later.
        View backButton = Utils.findRequiredView(view, R.id.ivTaskBack, "method 'onViewClicked'");
        ivTaskBackView = backButton;
        // The debouncing listener drops quick repeat taps before forwarding the click to the
        // screen.
        backButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
        View nextButton = Utils.findRequiredView(view, R.id.btnNext, "method 'onViewClicked'");
        btnNextView = nextButton;
        nextButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }
        });
    }

    @Override
    public void unbind() {
        PhotoGalleryTask target = this.target;
        // A null target means unbind has already run, so a second call throws
        // IllegalStateException.
        if (target != null) {
            this.target = null;
            target.tvTitle = null;
            target.flDataView = null;
            target.rvDirList = null;
            target.rvPhotoList = null;
            target.tvNoData = null;
            target.llSelectedView = null;
            target.tvSelPhotoCount = null;
            target.rvSelPhotos = null;
            // Clearing the listeners stops later clicks from reaching a screen whose fields are
            // now null.
            ivTaskBackView.setOnClickListener(null);
            ivTaskBackView = null;
            btnNextView.setOnClickListener(null);
            btnNextView = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
