/*
 * Reads every image path from the device's media store on a background task, groups the paths into
 * folders by bucket name, and shows the folders in a grid. Tapping a folder copies that folder's
 * photos into the photo grid. In single-pick mode, a photo tap opens the crop screen with that
 * path. In multi-pick mode, each tap appends an entry to the selected strip, and Next copies 2 to
 * 50 entries into the static result list, then opens the editor after an interstitial ad. The
 * folder list, photo grid and selected strip share the same PhotoItem objects and are linked by
 * index, so selectedDirIndex must match the folder on screen when entries are added.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.spacing.decoration.GridSpacingItemDecoration;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapter.photo.PhotoAdapter;
import com.bramerel.animation.video.editor.effects.adapter.photo.PhotoDirectoryAdapter;
import com.bramerel.animation.video.editor.effects.adapter.photo.SelectedPhotoAdapter;
import com.bramerel.animation.video.editor.effects.model.photo.DirectoryItem;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.model.photo.SelectedItem;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.editor.PhotoCropTask;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;
import com.bramerel.animation.video.editor.effects.view.CommonTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public class PhotoGalleryTask extends BaseTaskActivity {

    /**
     * Set to this instance in onCreate. It is used as the Context for the wait dialog, the
     * adapters, the ad manager and the intents.
     */
    public static Activity activity;
    /**
     * Static, so it outlives this screen. Each accepted Next clears it and refills it with one
     * PhotoItem per selected entry, in the order the entries were tapped.
     */
    public static ArrayList<PhotoItem> resultPhotos = new ArrayList<>();
    @BindView(R.id.flDataView)
    FrameLayout flDataView;
    @BindView(R.id.llSelectedView)
    LinearLayout llSelectedView;
    @BindView(R.id.rvDirList)
    RecyclerView rvDirList;
    @BindView(R.id.rvPhotoList)
    RecyclerView rvPhotoList;
    @BindView(R.id.rvSelPhotos)
    RecyclerView rvSelPhotos;
    @BindView(R.id.tvTitle)
    CommonTextView tvTitle;
    @BindView(R.id.tvNoData)
    CommonTextView tvNoData;
    @BindView(R.id.tvSelPhotoCount)
    CommonTextView tvSelPhotoCount;
    /**
     * Built in onPostExecute once loading ends.
     */
    PhotoDirectoryAdapter directoryAdapter;
    /**
     * Created on the first folder tap and reused for later folders, so it stays bound to the same
     * photos list object.
     */
    PhotoAdapter photoAdapter;
    SelectedPhotoAdapter selectedAdapter;
    /**
     * Filled by the loader with one DirectoryItem per distinct bucket name, in the order each name
     * first appears in the cursor.
     */
    ArrayList<DirectoryItem> directories = new ArrayList<>();
    /**
     * Photos of the folder that is currently open. The list is cleared and refilled rather than
     * replaced, because photoAdapter keeps a reference to this object.
     */
    ArrayList<PhotoItem> photos = new ArrayList<>();
    /**
     * One entry per tap, holding the photo's position in its folder, the folder index and the
     * path. The same photo tapped twice gives two entries.
     */
    ArrayList<SelectedItem> selectedPhotos = new ArrayList<>();
    /**
     * Index into directories of the folder shown in rvPhotoList. It is stamped into every
     * SelectedItem so a later removal can find the right PhotoItem.
     */
    int selectedDirIndex;
    /**
     * Comes from the intent extra "isPickSingle" and defaults to false (multi-pick).
     */
    boolean isPickSingle;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK with request code 290 closes this screen, and it passes RESULT_OK on to
        // this screen's own caller.
        if (resultCode == RESULT_OK && requestCode == 290) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A visible folder grid means the user is at the top level, so back leaves the screen.
        // Otherwise the photo grid is showing, and back returns to the folder grid and resets the
        // title.
        if (rvDirList.getVisibility() == View.VISIBLE) {
            finish();
            return;
        }
        try {
            tvTitle.setText("Gallery");
            rvPhotoList.setVisibility(View.GONE);
            rvDirList.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.task_app_gallery);
        ButterKnife.bind(this);
        activity = PhotoGalleryTask.this;
        // Both grids use three columns, and the spacing decoration is given the same span count of
        // 3 so its gaps line up with the columns.
        rvDirList.setLayoutManager(new GridLayoutManager(this, 3));
        rvDirList.addItemDecoration(new GridSpacingItemDecoration(3, (int) getResources().getDimension(R.dimen._3sdp)));
        rvPhotoList.setLayoutManager(new GridLayoutManager(this, 3));
        rvPhotoList.addItemDecoration(new GridSpacingItemDecoration(3, (int) getResources().getDimension(R.dimen._3sdp)));
        rvSelPhotos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        Intent intent = getIntent();
        if (intent != null) {
            isPickSingle = intent.getBooleanExtra("isPickSingle", false);
        }
        loadAdBanner(activity);
        if (isPickSingle) {
            // Single-pick never fills the selected strip, so that view is hidden.
            llSelectedView.setVisibility(View.GONE);
        }
        // Adapters and click listeners are created only in onPostExecute, after the background
        // query has finished.
        new LoadPhotosTask().execute(new Void[0]);
    }


    @OnClick({R.id.ivTaskBack, R.id.btnNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                int resTxtId;
                // Counts outside 2..50 show a toast instead. For example, 1 entry gives
                // min_photo_error, 51 gives max_photo_error, and 2 to 50 go on.
                if (selectedPhotos.size() < 2) {
                    resTxtId = R.string.min_photo_error;
                } else if(selectedPhotos.size() > 50 ){
                    resTxtId = R.string.max_photo_error;
                }
                else {
                    if (resultPhotos != null) {
                        // Clearing first means the list holds only this selection, even after an
                        // earlier Next.
                        resultPhotos.clear();
                    }
                    int j = 0;
                    // j moves in step with i, so entries are copied in tap order. The path is made
                    // absolute through File, and index takes the entry's position within its
                    // folder.
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        File file = new File(selectedPhotos.get(j).path);
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.photoPath = file.getAbsolutePath();
                        photoItem.index = selectedPhotos.get(j).position;
                        resultPhotos.add(photoItem);
                        j++;
                    }
                    // The editor screen opens only from onAdClosed, after the interstitial is
                    // done.
                    new InterstitialAdManager().showAd(activity, new InterstitialAdManager.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(activity, AlterPhotoTask.class));
                        }
                    });

                    // This break leaves the switch so the toast below is shown only for an
                    // out-of-range count.
                    break;
                }
                Toast.makeText(this, getString(resTxtId), Toast.LENGTH_SHORT).show();
                break;
            case R.id.ivTaskBack:
                // The on-screen back arrow follows the same rules as the system back key.
                onBackPressed();
                break;
        }
    }

    /**
     * onPreExecute shows the wait dialog and resets directories on the main thread. doInBackground
     * fills directories from the media store. onPostExecute hides the dialog and builds all three
     * adapters over the filled lists.
     */
    public final class LoadPhotosTask extends AsyncTask {
        /**
         * dirIndex and found hold the result of the folder search for the current row until its
         * PhotoItem is placed.
         */
        private int dirIndex = 0;
        private String photoPath = "";
        private boolean found;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog(PhotoGalleryTask.activity);
            directories.clear();
            // A fresh list object is assigned here, and the adapters built later bind to this new
            // object.
            directories = new ArrayList<>();
        }


        /**
         * Queries the path and bucket-name columns newest-first by date taken. Each row's path is
         * appended to the folder with a matching bucket name, so photos inside each folder also
         * stay newest-first.
         */
        private Void loadPhotos() {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{
                    "_data",
                    "bucket_display_name"};
            Cursor cursor = getApplicationContext().getContentResolver().query(uri, projection, null, null, new StringBuilder().append(MediaStore.Images.Media.DATE_TAKEN).append(" DESC").toString());
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndexOrThrow("_data");
                int bucketColumn = cursor.getColumnIndexOrThrow("bucket_display_name");
                while (cursor.moveToNext()) {
                    try {
                        photoPath = cursor.getString(dataColumn);
                        // look for an already known folder with this bucket name
                        int i = 0;
                        while (true) {
                            if (i < directories.size()) {
                                // A null bucket name is compared as "", so all photos without a
                                // bucket end up in one folder with an empty name. The search is
                                // linear, so a row may compare against every known folder.
                                if (directories.get(i).folderName.equals(Objects.toString(cursor.getString(bucketColumn), ""))) {
                                    dirIndex = i;
                                    found = true;
                                    break;
                                } else {
                                    // found ends false once every folder has been compared without
                                    // a match. On the first row the list is empty, and found keeps
                                    // its default of false.
                                    found = false;
                                    i++;
                                }
                            } else {
                                break;
                            }
                        }
                        ArrayList<PhotoItem> photoItems = new ArrayList<>();
                        PhotoItem photoItem = new PhotoItem();
                        photoItem.photoPath = photoPath;
                        photoItem.selected = false;
                        photoItem.selectedCount = 0;
                        // The folder's list is rebuilt as a copy of the old one plus the new item,
                        // then reassigned. For example, a folder holding 3 photos gets a new
                        // 4-element list.
                        if (found) {
                            photoItems.addAll(directories.get(dirIndex).photoList);
                            photoItems.add(photoItem);
                            directories.get(dirIndex).photoList = photoItems;
                        } else {
                            photoItems.add(photoItem);
                            DirectoryItem directoryItem = new DirectoryItem();
                            directoryItem.folderName = Objects.toString(cursor.getString(bucketColumn), "");
                            directoryItem.photoList = photoItems;
                            directories.add(directoryItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The cursor is closed after the last row. When the query returns null,
                // directories stays empty.
                cursor.close();
            }
            // The return value is not used. onPostExecute reads directories directly.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] objArr) {
            return loadPhotos();
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            hideWaitDialog();
            tvTitle.setText("Gallery");


            directoryAdapter = new PhotoDirectoryAdapter(activity, "Photo", directories, new PhotoDirectoryAdapter.DirectoryClickListener() {
                @Override
                public void onDirectoryClick(int position) {
                    try {
                        selectedDirIndex = position;
                        // The list is cleared in place so photoAdapter, which holds this same
                        // list, sees the new folder's items.
                        if (photos != null && photos.size() > 0) {
                            photos.clear();
                        }
                        photos.addAll(directories.get(position).photoList);
                        if (photoAdapter == null) {
                            photoAdapter = new PhotoAdapter(activity, photos, new PhotoAdapter.PhotoClickListener() {
                                @Override
                                public void onPhotoClick(int position, final PhotoAdapter.PhotoHolder photoHolder) {
                                    try {
                                        // The extension check is case-sensitive on both spellings,
                                        // so ".gif" and ".GIF" are refused while a mixed case such
                                        // as ".Gif" passes.
                                        if (photos.get(position).photoPath.endsWith(".gif")
                                                || photos.get(position).photoPath.endsWith(".GIF")) {
                                            Toast.makeText(activity, getString(R.string.sel_image_only), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        if (isPickSingle) {
                                            // In single-pick mode the selection is replaced by the
                                            // tapped photo, and the crop screen opens with its
                                            // path under the extra "PhotoPath". This screen stays
                                            // open.
                                            selectedPhotos.clear();
                                            selectedPhotos = new ArrayList<>();
                                            selectedPhotos.add(new SelectedItem(position, selectedDirIndex, photos.get(position).photoPath));
                                           
                                                Intent intent = new Intent(
                                                        getApplicationContext(),
                                                        PhotoCropTask.class).
                                                        putExtra("PhotoPath", selectedPhotos.get(0).path);
                                                startActivity(intent);
                                        } else {
                                            // Multi-pick mode never checks for duplicates. Tapping
                                            // the same photo again adds another entry and raises
                                            // selectedCount.
                                            photos.get(position).selectedCount += 1;
                                            selectedPhotos.add(new SelectedItem(position, selectedDirIndex, photos.get(position).photoPath));
                                            // The count is padded to two digits. For example, 7
                                            // shows as "07", and 123 shows as "123".
                                            tvSelPhotoCount.setText(""+String.format("%02d", selectedPhotos.size()));
                                            if (selectedAdapter != null) {
                                                selectedAdapter.notifyDataSetChanged();
                                            }
                                            if (photoAdapter != null) {
                                                // The tapped holder switches to its checked layout
                                                // at once, before the full rebind.
                                                photoHolder.uncheckedLayout.setVisibility(View.GONE);
                                                photoHolder.checkedLayout.setVisibility(View.VISIBLE);
                                                photoAdapter.notifyDataSetChanged();
                                            }
                                            // Scrolls the strip to the newest entry, which is
                                            // always last.
                                            rvSelPhotos.smoothScrollToPosition(selectedPhotos.size() - 1);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            rvPhotoList.setAdapter(photoAdapter);
                        } else {
                            photoAdapter.notifyDataSetChanged();
                        }
                        rvDirList.setVisibility(View.GONE);
                        rvPhotoList.setVisibility(View.VISIBLE);
                        // folderName holds the bucket name, and File.getName keeps only the part
                        // after the last separator, so a plain bucket name is shown unchanged.
                        File file = new File(directories.get(position).folderName);
                        tvTitle .setText(file.getName());

                        directoryAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            rvDirList.setAdapter(directoryAdapter);
            // An empty folder list hides the data area and shows the no-data text in its place.
            if (directories.size() > 0) {
                flDataView.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
            } else {
                flDataView.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
            }
            // Tapping entry i in the selected strip removes that entry.
            selectedAdapter = new SelectedPhotoAdapter(activity, selectedPhotos, new SelectedPhotoAdapter.SelectedPhotoClickListener() {
                @Override
                public void onSelectedPhotoClick(int i) {
                    try {
                        // Clears the flag in the folder's own list, using the folder index and
                        // position stored when the photo was picked. The grid shares these objects.
                        directories.get(selectedPhotos.get(i).dirIndex).photoList.get(selectedPhotos.get(i).position).unselect();
                        // The photo grid is refreshed only when the removed entry's folder is the
                        // one currently open.
                        if (photoAdapter != null && selectedDirIndex == selectedPhotos.get(i).dirIndex) {
                            photoAdapter.notifyDataSetChanged();
                        }
                        // Removal comes after entry i's indices have been read above, because
                        // removing first would shift later entries into slot i.
                        selectedPhotos.remove(i);
                        selectedAdapter.notifyDataSetChanged();
                        // Same two-digit format as when a photo is added.
                        tvSelPhotoCount.setText("" + String.format("%02d", selectedPhotos.size()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            rvSelPhotos.setAdapter(selectedAdapter);
        }


    }
}
