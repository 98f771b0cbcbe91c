/*
 * Lists the device's videos grouped by folder and lets the user pick one. onCreate sets up two
 * three-column grids and starts GalleryLoadTask, which queries MediaStore on a background thread
 * into directories and then, on the UI thread, attaches the folder adapter. Tapping a folder
 * copies its videos into photos and swaps the folder grid for the video grid. Back swaps them
 * again, or finishes when the folder grid is already showing. Tapping a video either returns its
 * path as the result, when the screen was opened with isFromEditVideo, or opens VideoAssembleTask
 * after an interstitial ad closes.
 */
package com.bramerel.animation.video.editor.effects.task.gallery;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapter.photo.PhotoAdapter;
import com.bramerel.animation.video.editor.effects.adapter.photo.PhotoDirectoryAdapter;
import com.bramerel.animation.video.editor.effects.model.photo.DirectoryItem;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.assemble.VideoAssembleTask;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;
import com.spacing.decoration.GridSpacingItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class VideoGalleryTask extends BaseTaskActivity {

    /**
     * Set in onCreate and used as the Context by the load task, both adapters and
     * VideoClickListener; being static, it points at the most recently created instance.
     */
    public static Activity activity;
    /**
     * True only when the starting intent carried isFromEditVideo set to true; it turns a video tap
     * from launching the assembly screen into returning the path.
     */
    boolean isFromEditVideo = false;
    /**
     * One entry per bucket name, filled by loadVideos in the order buckets first appear in the
     * date-sorted query.
     */
    ArrayList<DirectoryItem> directories = new ArrayList<>();
    @BindView(R.id.flDataView)
    FrameLayout flDataView;
    @BindView(R.id.llSelectedView)
    LinearLayout llSelectedView;
    PhotoAdapter photoAdapter;
    @BindView(R.id.rvDirList)
    RecyclerView rvDirList;
    @BindView(R.id.rvPhotoList)
    RecyclerView rvPhotoList;
    @BindView(R.id.rvSelPhotos)
    RecyclerView rvSelPhotos;
    PhotoDirectoryAdapter dirAdapter;
    /**
     * Contents of the folder currently open; onDirectoryClick refills this same list object, and
     * VideoClickListener indexes into it by adapter position.
     */
    ArrayList<PhotoItem> photos = new ArrayList<>();
    @BindView(R.id.tvNoData)
    CommonTextView tvNoData;
    @BindView(R.id.tvSelPhotoCount)
    CommonTextView tvSelPhotoCount;
    @BindView(R.id.tvTitle)
    CommonTextView tvTitle;

    // Leaves the screen from the folder list, otherwise goes back from a folder's videos to the folder list
    @Override
    public void onBackPressed() {
        if (this.rvDirList.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        // Shows the folder grid again with the same title onPostExecute sets; the folder adapter
        // is untouched, so nothing is reloaded.
        try {
            this.tvTitle.setText("Video Gallery");
            this.rvPhotoList.setVisibility(View.GONE);
            this.rvDirList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.task_app_gallery);
        ButterKnife.bind(this);
        activity = this;
        this.llSelectedView.setVisibility(View.GONE);
        loadAdBanner(activity);
        this.rvDirList.setLayoutManager(new GridLayoutManager(this, 3));
        this.rvDirList.addItemDecoration(new GridSpacingItemDecoration(3, (int) getResources().getDimension(R.dimen._3sdp)));
        this.rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        this.rvPhotoList.addItemDecoration(new GridSpacingItemDecoration(3, (int) getResources().getDimension(R.dimen._3sdp)));
        if (getIntent() != null && getIntent().hasExtra("isFromEditVideo")) {
            this.isFromEditVideo = getIntent().getBooleanExtra("isFromEditVideo", false);
        }
        // Must come after ButterKnife.bind above, because onPreExecute reads rvDirList.
        new GalleryLoadTask().execute(new Void[0]);
    }

    @OnClick(R.id.ivTaskBack)
    public void onViewClicked() {
        onBackPressed();
    }

    public final class GalleryLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Column indexes and per-row state live on the task so that the folder search in
         * loadVideos can hand its result (found, dirIndex) to the insert step that follows it.
         */
        private int dataColumn;
        private boolean found;
        private String currentPath = null;
        private int dirIndex = 0;
        private int bucketColumn;

        public GalleryLoadTask() {
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(activity);
            // Clears any earlier grouping so that a rerun does not append duplicate folders; when
            // the video grid is showing, the list is kept as is.
            if (rvDirList.getVisibility() == View.VISIBLE) {
                directories.clear();
                directories = new ArrayList<>();

            }
        }

        // Groups all videos of the device by their bucket (folder) name
        private Void loadVideos() {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[2];
            projection[0] = "_data";
            projection[1] = "bucket_display_name";
            // Sorted by datetaken DESC, so each folder's list ends up newest first and folders are
            // ordered by their newest video; a null cursor leaves directories unchanged.
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, "datetaken DESC");
            if (cursor != null) {
                this.dataColumn = cursor.getColumnIndexOrThrow("_data");
                this.bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
                while (cursor.moveToNext()) {
                    try {
                        this.currentPath = cursor.getString(this.dataColumn);
                        int index = 0;
                        // Linear search by bucket name, where a null name is compared as the empty
                        // string, so such videos share one folder named "". The loop sets found on
                        // every pass; with an empty directories list it does not run and found
                        // keeps its earlier value, which is false on a new task.
                        while (index < directories.size()) {
                            if (directories.get(index).folderName.equals(Objects.toString(cursor.getString(this.bucketColumn), ""))) {
                                this.found = true;
                                this.dirIndex = index;
                                break;
                            } else {
                                this.found = false;
                                index = index + 1;
                            }
                        }
                        // Example: rows A/v3, B/v2, A/v1 give [A:[v3, v1], B:[v2]]. A match copies
                        // the folder's list into a new one, appends the row and replaces photoList
                        // with it.
                        ArrayList<PhotoItem> photoItems = new ArrayList<>();
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.photoPath = this.currentPath;
                        photoItem.selected = Boolean.FALSE;
                        photoItem.index = 0;
                        if (this.found) {
                            photoItems.addAll(directories.get(this.dirIndex).photoList);
                            photoItems.add(photoItem);
                            directories.get(this.dirIndex).photoList = photoItems;
                        } else {
                            photoItems.add(photoItem);
                            DirectoryItem dirItem = new DirectoryItem();
                            dirItem.folderName = Objects.toString(cursor.getString(this.bucketColumn), "");
                            dirItem.photoList = photoItems;
                            directories.add(dirItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();
            }
            return null;
        }

        @Override
        protected final Void doInBackground(Void... params) {
            return this.loadVideos();
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            hideWaitDialog();
            tvTitle.setText("Video Gallery");
            // Built after the load so that the adapter gets the filled directories; the click
            // listener looks up directories by the tapped position.
            dirAdapter = new PhotoDirectoryAdapter(activity, "Video", directories, new PhotoDirectoryAdapter.DirectoryClickListener() {
                @Override
                public final void onDirectoryClick(int position) {
                    try {
                        // Cleared and refilled in place rather than replaced, so the photoAdapter
                        // made on the first tap, which was given this object, is reused and only
                        // notified.
                        if (photos != null && photos.size() > 0) {
                            photos.clear();
                        }
                        photos.addAll(directories.get(position).photoList);
                        if (photoAdapter == null) {
                            photoAdapter = new PhotoAdapter(activity, photos, new VideoClickListener(VideoGalleryTask.this));
                            rvPhotoList.setAdapter(photoAdapter);
                        } else {
                            photoAdapter.notifyDataSetChanged();
                        }
                        rvDirList.setVisibility(View.GONE);
                        rvPhotoList.setVisibility(View.VISIBLE);
                        // For a bucket name without path separators, getName returns it unchanged;
                        // for the empty bucket name the title is empty.
                        File directory = new File(directories.get(position).folderName);
                        tvTitle.setText(directory.getName());
                        dirAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rvDirList.setAdapter(dirAdapter);
            // An empty query hides the grid container and shows tvNoData instead.
            if (directories != null && directories.size() > 0) {
                flDataView.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
            } else {
                flDataView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Tap handler for a video in the open folder. position indexes task.photos, the list the adapter
     * displays.
     */
    static final class VideoClickListener implements PhotoAdapter.PhotoClickListener {
        final VideoGalleryTask task;
        VideoClickListener(VideoGalleryTask videoGalleryTask) {
            task = videoGalleryTask;
        }
        @Override
        public final void onPhotoClick(int position, PhotoAdapter.PhotoHolder photoHolder) {
            try {
                // Only the exact .gif and .GIF suffixes are refused with a toast, and the tap then
                // does nothing else.
                if (task.photos.get(position).photoPath.endsWith(".gif") || task.photos.get(position).photoPath.endsWith(".GIF")) {
                    Toast.makeText(VideoGalleryTask.activity, task.getString(R.string.sel_video_only), Toast.LENGTH_SHORT).show();
                    return;
                }
                String path = task.photos.get(position).photoPath;
                // Opened from the editor: hand the chosen video back instead of starting a new assembly
                if (task.isFromEditVideo) {
                    task.setResult(Activity.RESULT_OK, new Intent().putExtra("videoPath", path));
                    task.finish();
                    return;
                }
                // VideoAssembleTask is started inside onAdClosed, so the launch waits on the ad
                // manager calling back; path is captured for it.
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
}
