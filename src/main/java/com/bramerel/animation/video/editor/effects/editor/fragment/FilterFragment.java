/*
 * Previews and applies PhotoFilters on the editor's main photo. selectFilter builds a filtered
 * copy of mainBitmap and shows it in mainImage without replacing mainBitmap. applyFilter hands
 * that copy to changeMainBitmap, and backToMain drops any preview and shows mainBitmap again. Each
 * preview is built from the current mainBitmap, not from the previous preview, so filters do not
 * stack while browsing.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.adapter.FilterAdapter;
import com.bramerel.animation.video.editor.effects.editor.filter.PhotoFilters;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.editor.view.imagezoom.ImageViewTouchBase;

/**
 * A strip of filters; a tap previews that filter on the photo, Apply keeps it, back drops it.
 */
public class FilterFragment extends BaseFragment {
    /**
     * The pending preview, or null when the original is chosen or nothing was picked yet; only
     * this bitmap is committed on Apply.
     */
    private Bitmap filterBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_edit_image_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new FilterAdapter(this, getActivity()));
        return list;
    }

    public void onShow() {
        task.mode = EditImageTask.MODE_FILTER;
        filterBitmap = null;
        task.bannerFlipper.showNext();
    }

    /** Previews filter position on the main bitmap; 0 shows the photo as it is. */
    public void selectFilter(int position) {
        // Example: position 2 gives a sepia copy of mainBitmap; position 0 shows mainBitmap itself
        // and leaves filterBitmap null, so Apply then keeps the photo as it is.
        filterBitmap = position == 0 ? null : PhotoFilters.apply(task.mainBitmap, position);
        showImage(filterBitmap != null ? filterBitmap : task.mainBitmap);
    }

    private void showImage(Bitmap bitmap) {
        task.mainImage.setImageBitmap(bitmap);
        // Fits each newly shown bitmap to the view again.
        task.mainImage.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
    }

    public void applyFilter() {
        if (filterBitmap != null) {
            task.changeMainBitmap(filterBitmap, true);
        }
        backToMain();
    }

    public void backToMain() {
        task.mode = EditImageTask.MODE_NONE;
        filterBitmap = null;
        showImage(task.mainBitmap);
        task.bottomMenu.setCurrentItem(0);
        task.bannerFlipper.showPrevious();
    }
}
