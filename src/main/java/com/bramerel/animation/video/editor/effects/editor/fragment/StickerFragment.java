/*
 * Lets the user place stickers from the sticky asset folder on the photo and burn them in.
 * onCreateView lists the folder's file names into the adapter, and selectSticker decodes one into
 * a DrawableSticker on stickyView. applyStickers draws stickyView onto a copy of mainBitmap
 * through the inverse of mainImage's display matrix. backToMain clears the stickers whether or not
 * they were applied.
 */
package com.bramerel.animation.video.editor.effects.editor.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.editor.adapter.StickerAdapter;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.sticky.DrawableSticker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A strip of the stickers in assets/sticky; a tap puts one on the sticker panel, Apply draws them
 * into the photo.
 */
public class StickerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_edit_image_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        StickerAdapter adapter = new StickerAdapter(getActivity(), this);
        try {
            // AssetManager.list returns bare file names without the folder; on IOException the
            // strip stays empty.
            adapter.stickers.addAll(Arrays.asList(getActivity().getAssets().list("sticky")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        list.setAdapter(adapter);
        return list;
    }

    public void onShow() {
        task.mode = EditImageTask.MODE_STICKERS;
        task.stickyView.setVisibility(View.VISIBLE);
        task.bannerFlipper.showNext();
    }

    /** Puts the sticker at assetPath ("sticky/<name>") on the panel. */
    public void selectSticker(String assetPath) {
        try (InputStream in = getActivity().getAssets().open(assetPath)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for a file it cannot read as an image, and such a file
            // adds nothing.
            if (bitmap != null) {
                task.stickyView.addSticker(new DrawableSticker(new BitmapDrawable(getResources(), bitmap)));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Draws the sticker layer, locked (no handles), mapped from screen to photo pixels into a copy of the photo. */
    public void applyStickers() {
        if (task.stickyView.getStickerCount() > 0) {
            Bitmap result = task.mainBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);
            Matrix toPhoto = new Matrix();
            // The view matrix maps photo pixels to the screen, and its inverse maps the sticker
            // layer, drawn in screen coordinates, back onto the full-size photo. So a sticker over
            // the photo's centre lands on its centre at any zoom.
            task.mainImage.getImageViewMatrix().invert(toPhoto);
            canvas.concat(toPhoto);
            task.stickyView.setLocked(true);
            task.stickyView.draw(canvas);
            // Unlocked again right after drawing, so the panel stays editable when it is shown
            // again.
            task.stickyView.setLocked(false);
            task.changeMainBitmap(result, true);
        }
        backToMain();
    }

    public void backToMain() {
        task.mode = EditImageTask.MODE_NONE;
        // Stickers are removed on both Apply and back, so after Apply they exist only inside the
        // new main bitmap.
        task.stickyView.removeAllStickers();
        task.stickyView.setVisibility(View.GONE);
        task.bottomMenu.setCurrentItem(0);
        task.bannerFlipper.showPrevious();
    }
}
