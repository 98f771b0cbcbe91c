/*
 * Lets the user reorder, edit and delete the photos picked in the gallery before they are
 * assembled. onCreate copies PhotoGalleryTask.resultPhotos into photoList and wires the grid. In
 * edit mode a long press starts a drag, each move swaps photoList entries, and a drop ends edit
 * mode. Deletes from the adapter shrink photoList and resultPhotos together, and onActivityResult
 * swaps the edited image in at selectedIndex. Next copies photoList into the static selectedPhotos
 * and opens AssembleManyPhotoTask once an interstitial closes; back empties photoList and
 * selectedPhotos.
 */
package com.bramerel.animation.video.editor.effects.task.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.AlterPhotosAdapter;
import com.bramerel.animation.video.editor.effects.alteration.AlterGridView;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.editor.EditImageRequest;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.assemble.AssembleManyPhotoTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.media.TempImageFiles;
import com.bramerel.animation.video.editor.effects.util.ads.InterstitialAdManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlterPhotoTask extends BaseTaskActivity {

    /**
     * Static handle to the running instance, used as the context for ads, the adapter, toasts and
     * the editor launch; onDestroy clears it only if it still points at this instance.
     */
    public static Activity currentActivity;
    /**
     * Working order of the photos as shown in the grid; filled once in onCreate, then reordered,
     * replaced or shrunk in place by the handlers below.
     */
    ArrayList<PhotoItem> photoList = new ArrayList<>();
    /**
     * Public and static, so it is shared across the process; filled from photoList when Next is
     * pressed and emptied on back.
     */
    public static ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();

    @BindView(R.id.rvAlterPhotoList)
    AlterGridView rvAlterPhotoList;
    private AlterPhotosAdapter adapter;
    /**
     * Index in photoList of the photo sent to the editor; -1 until an edit is started, and read in
     * onActivityResult to pick the entry to replace.
     */
    private int selectedIndex = -1;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.task_alter_photo);
        ButterKnife.bind(this);

        // Must be set before setupAdapter, which passes currentActivity to the adapter and its ad
        // and editor callbacks.
        currentActivity = AlterPhotoTask.this;
        loadAdBanner(currentActivity);

        // addAll copies the references, so photoList can be reordered on its own while both lists
        // share the same PhotoItem objects.
        photoList.addAll(PhotoGalleryTask.resultPhotos);

        setupAdapter();

        rvAlterPhotoList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Outside edit mode the long press is consumed with no effect, so no other handler
                // receives it.
                if (!rvAlterPhotoList.editModeEnabled) {
                    return true;
                }
                // Stops parent views from taking over the touch stream while an item is dragged;
                // the drop listener releases this again.
                rvAlterPhotoList.requestDisallowInterceptTouchEvent(true);
                if (AlterGridView.isAnimationSupported() && rvAlterPhotoList.animateInEditMode) {
                    rvAlterPhotoList.startEditAnimation();
                }
                // A press outside any item enters edit mode
                // without starting a drag.
                if (position != AdapterView.INVALID_POSITION) {
                    rvAlterPhotoList.startDragAtPosition(position);
                }
                rvAlterPhotoList.editMode = true;
                return true;
            }
        });
        // Keeps photoList in step with the grid as an item is dragged from one place to another.
        rvAlterPhotoList.setOnDragListener(new AlterGridView.OnItemMoveListener() {
            @Override
            public final void onItemMove(int from, int to) {
                // Moving towards the end bubbles the item one slot at a time: from 1 to 3 swaps
                // (1,2) then (2,3), so the item lands at 3 and the items that were at 2 and 3
                // shift to 1 and 2.
                if (from < to) {
                    while (from < to) {
                        Collections.swap(photoList, from, from + 1);
                        from++;
                    }
                    return;
                }
                // Moving towards the start bubbles it back: from 3 to 1 swaps (3,2) then (2,1);
                // when from equals to, neither branch swaps anything.
                for (int i = from; i > to; i--) {
                    Collections.swap(photoList, i, i - 1);
                }
            }
        });
        rvAlterPhotoList.setOnDropListener(new AlterGridView.OnDragEndListener() {
            @Override
            public final void onDragEnd() {
                // Undoes the long-press setup: leaves edit mode, lets parents intercept touches
                // again, and stops the edit animation under the same condition that started it.
                rvAlterPhotoList.editMode = false;
                rvAlterPhotoList.requestDisallowInterceptTouchEvent(false);
                if (AlterGridView.isAnimationSupported() && rvAlterPhotoList.animateInEditMode) {
                    rvAlterPhotoList.stopEditAnimation(true);
                }
            }
        });
    }

    private void setupAdapter() {
        // A fresh adapter is built over photoList on every call, so after each change the grid is
        // redrawn from the list's current contents.
        adapter = new AlterPhotosAdapter(currentActivity, photoList, new AlterPhotosAdapter.OnPhotoActionListener() {
            @Override
            public final void onEditClick(final int position) {
                // The ad comes first and the editor opens only from its closed callback, so
                // selectedIndex changes only if the flow reaches that point.
                new InterstitialAdManager().showAd(currentActivity, new InterstitialAdManager.OnAdClosedListener() {
                    @Override
                    public final void onAdClosed() {
                        selectedIndex = position;
                        String filePath = photoList.get(position).photoPath;
                        // The editor writes to a new temp file as its output, and onActivityResult
                        // later reads the result path from the output_path extra.
                        File dst = TempImageFiles.createTempImageFile();
                        try {

                            EditImageRequest editImageRequest = new EditImageRequest(currentActivity, filePath, dst.getAbsolutePath());

                            editImageRequest.intent.putExtra("filter_feature", true);
                            editImageRequest.intent.putExtra("rotate_feature", true);
                            editImageRequest.intent.putExtra("crop_feature", true);
                            editImageRequest.intent.putExtra("brightness_feature", true);
                            editImageRequest.intent.putExtra("saturation_feature", true);
                            editImageRequest.intent.putExtra("beauty_feature", true);
                            editImageRequest.intent.putExtra("sticker_feature", true);
                            editImageRequest.intent.putExtra("force_portrait", true);
                            String inputPath = editImageRequest.inputPath;
                            // The editor is started only when both paths are non-null and pass
                            // the blank test. Any exception here is caught and reported with a toast.
                            if (inputPath == null || inputPath.trim().isEmpty()) {
                                throw new Exception("Source image path required.");
                            }
                            editImageRequest.intent.putExtra("source_path", editImageRequest.inputPath);
                            String outputPath = editImageRequest.outputPath;
                            if (outputPath == null || outputPath.trim().isEmpty()) {
                                throw new Exception("Output image path required. Use withOutputPath(path) to provide the output image path.");
                            }
                            editImageRequest.intent.putExtra("output_path", editImageRequest.outputPath);
                            Intent intent = editImageRequest.intent;
                            // The outcome is handled in onActivityResult, which acts only on
                            // RESULT_OK with EditImageTask.REQUEST_CODE.
                            EditImageTask.startForResult(currentActivity, intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(currentActivity, R.string.not_selected_edit, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public final void onDeleteClick(int position) {
                // A delete needs more than two photos, so at least two remain: with 3 photos a
                // delete leaves 2, while with 2 the toast is shown and nothing changes.
                if (PhotoGalleryTask.resultPhotos.size() > 2) {
                    // The photo shown at position is removed from both lists (from resultPhotos by identity,
                    // as a drag reorders only photoList), then the adapter is rebuilt.
                    PhotoGalleryTask.resultPhotos.remove(photoList.remove(position));
                    setupAdapter();
                    return;
                }
                Toast.makeText(currentActivity, getString(R.string.min_needed_photo_error), Toast.LENGTH_SHORT).show();
            }
        });
        rvAlterPhotoList.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a finished edit replaces the photo; any other result leaves the list unchanged.
        if (resultCode == RESULT_OK && requestCode == EditImageTask.REQUEST_CODE) {
            String imagePath = intent.getStringExtra("output_path");
            // If is_image_edited is false or absent, the source path replaces the output path, so
            // an unedited photo keeps pointing at its original file.
            if (!intent.getBooleanExtra("is_image_edited", false)) {
                imagePath = intent.getStringExtra("source_path");
            }

            // Only photoPath is set on the new item; nothing else is carried over from the item it
            // replaces.
            PhotoItem photoItem = new PhotoItem();
            photoItem.photoPath = imagePath;

            // The edited photo takes the old one's place in both lists.
            Collections.replaceAll(PhotoGalleryTask.resultPhotos, photoList.set(selectedIndex, photoItem), photoItem);
            setupAdapter();

        }
    }

    @OnClick({R.id.ivTaskBack, R.id.llNext})
    public void onViewClicked(View view) {
        // Both bound views share this handler, which branches on the clicked view's id.
        int id = view.getId();
        if (id == R.id.ivTaskBack) {
            onBackPressed();
        } else if (id == R.id.llNext) {

            // Emptied before refilling, so pressing Next twice does not append a second copy of
            // the photos.
            if (selectedPhotos != null && selectedPhotos.size() > 0) {
                selectedPhotos.clear();
            }

            selectedPhotos.addAll(photoList);

            // The next screen starts only after the ad closes; selectedPhotos is already filled by
            // then.
            new InterstitialAdManager().showAd(currentActivity, new InterstitialAdManager.OnAdClosedListener() {
                @Override
                public final void onAdClosed() {
                    Intent intent = new Intent(currentActivity, AssembleManyPhotoTask.class);
                    startActivity(intent);
                }
            });

        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, photoList and selectedPhotos are emptied, while
        // PhotoGalleryTask.resultPhotos is left as it is.
        super.onBackPressed();
        if (photoList != null && photoList.size() > 0) {
            photoList.clear();
        }
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            selectedPhotos.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Compared with this so that destroying an older instance does not clear a newer one that
        // has since been stored in currentActivity.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

}
