package com.bramerel.animation.video.editor.effects.task.gallery;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapter.photo.PhotoAdapter;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.task.assemble.VideoAssembleTask;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;

/**
 * Tap handler for a video in the open folder. number indexes task.photos, the list the adapter
 * displays.
 */
final class VideoGalleryTask$1 implements PhotoAdapter.PhotoClickListener {
    final VideoGalleryTask task;
    VideoGalleryTask$1(VideoGalleryTask videoGalleryTask) {
        task = videoGalleryTask;
    }
    @Override
    public final void onPhotoClick(int number, PhotoAdapter.PhotoHolder photoHolder) {
        try {
            if (((PhotoItem) task.photos.get(number)).photoPath.endsWith(".gif") || ((PhotoItem) task.photos.get(number)).photoPath.endsWith(".GIF")) {
                Toast.makeText(VideoGalleryTask.activity, task.getString(R.string.sel_video_only), 0).show();
                return;
            }
            String path = ((PhotoItem) task.photos.get(number)).photoPath;
            // Opened from the editor: hand the chosen video back instead of starting a new assembly
            if (task.isFromEditVideo) {
                task.setResult(Activity.RESULT_OK, new Intent().putExtra("videoPath", path));
                task.finish();
                return;
            }
            // Assembly starts only after the interstitial is closed. path is captured by the
            // callback.
            InterstitialAdManager interstitialAdManager = new InterstitialAdManager();
            interstitialAdManager.showAd(VideoGalleryTask.activity, new InterstitialAdManager.OnAdClosedListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(VideoGalleryTask.activity, VideoAssembleTask.class);
                    intent.putExtra("videoPath", path);
                    task.startActivity(intent);
                }
            });
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

}
