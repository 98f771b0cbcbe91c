/*
 * Tests the photo picker: its folder list, a folder's photo grid, the strip of selected photos and
 * the Next button. Each test installs the media and opens PhotoGalleryTask with an isPickSingle
 * extra. It then waits until the folder list has an adapter, since folders load after setup. Picks
 * are made with tap(), which goes back to the folder list when a grid is shown. Results are read
 * from the static PhotoGalleryTask.resultPhotos list that Next fills. The tests rely on Holiday
 * being folder 0 and Camera folder 1, with Camera's positions 0 to 3 holding c1, c2, c3 and
 * anim.gif.
 */
package com.bramerel.animation.video.editor.effects.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.editor.PhotoCropTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;

import mediastore.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoGalleryTaskTest {

    private PhotoGalleryTask open(boolean pickSingle, boolean withFiles) throws Exception {
        Media.install(withFiles);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoGalleryTask.class)
                .putExtra("isPickSingle", pickSingle);
        PhotoGalleryTask task = Robolectric.buildActivity(PhotoGalleryTask.class, intent).setup().get();
        RecyclerView dirs = task.findViewById(R.id.rvDirList);
        Media.runUntil(() -> dirs.getAdapter() != null);
        return task;
    }

    private static View row(RecyclerView list, int position) throws InterruptedException {
        // A holder may not exist until a later layout pass, so this polls until the position is
        // bound; if it never is, the next line fails on a null holder.
        Media.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens folder dir (0 Holiday, 1 Camera) and taps the photos at the given positions. */
    private static void tap(PhotoGalleryTask task, int dir, int... photos) throws InterruptedException {
        RecyclerView dirs = task.findViewById(R.id.rvDirList);
        RecyclerView grid = task.findViewById(R.id.rvPhotoList);
        // Inside a folder the folder list is hidden, and back returns to it rather than leaving
        // the screen.
        if (dirs.getVisibility() != View.VISIBLE) {
            task.onBackPressed();
        }
        // With no photo positions given, this only opens the folder.
        row(dirs, dir).performClick();
        for (int p : photos) {
            row(grid, p).performClick();
        }
    }

    private static void next(PhotoGalleryTask task) {
        Media.click(task.findViewById(R.id.btnNext));
    }

    private static List<String> resultPaths() {
        List<String> paths = new ArrayList<>();
        for (PhotoItem item : PhotoGalleryTask.resultPhotos) {
            paths.add(item.photoPath);
        }
        return paths;
    }

    @Test
    public void listsFoldersThenPhotosAndBackLeavesStepByStep() throws Exception {
        PhotoGalleryTask task = open(false, true);
        RecyclerView dirs = task.findViewById(R.id.rvDirList);
        RecyclerView grid = task.findViewById(R.id.rvPhotoList);
        TextView title = task.findViewById(R.id.tvTitle);
        assertEquals(2, dirs.getAdapter().getItemCount());
        assertEquals("Holiday", text(row(dirs, 0), R.id.tvDirectoryName));
        // Holiday holds two photos; Camera counts four because the GIF is listed too, while the
        // video folders are absent.
        assertEquals("2 Photos", text(row(dirs, 0), R.id.tvPhotosCount));
        assertEquals("Camera", text(row(dirs, 1), R.id.tvDirectoryName));
        assertEquals("4 Photos", text(row(dirs, 1), R.id.tvPhotosCount));
        assertEquals("Gallery", title.getText().toString());

        row(dirs, 1).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, dirs.getVisibility());
        assertEquals("Camera", title.getText().toString());
        assertEquals(4, grid.getAdapter().getItemCount());

        // The screen's own back icon returns to the folder list without finishing; only a back
        // press from the folder list closes the screen.
        Media.click(task.findViewById(R.id.ivTaskBack));
        assertEquals(View.VISIBLE, dirs.getVisibility());
        assertEquals("Gallery", title.getText().toString());
        assertTrue(!task.isFinishing());
        task.onBackPressed();
        assertTrue(task.isFinishing());
    }

    /** The media store of a device that gives the photos of one folder no bucket name. */
    public static class NoBucketStore extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Replaces every string equal to "Holiday", in any column, with null, so the photos of
            // that folder come back with no bucket name.
            return new CursorWrapper(super.query(uri, projection, selection, args, sort)) {
                @Override
                public String getString(int column) {
                    String value = super.getString(column);
                    return "Holiday".equals(value) ? null : value;
                }
            };
        }
    }

    @Test
    public void photosWithoutBucketNameKeepTheirFolderAndTheOthers() throws Exception {
        Media.install(true);
        // Registering this provider under the media-store authority sends the activity's queries
        // through NoBucketStore.
        Robolectric.buildContentProvider(NoBucketStore.class).create(MediaStore.AUTHORITY);
        PhotoGalleryTask task = Robolectric.buildActivity(PhotoGalleryTask.class).setup().get();
        RecyclerView dirs = task.findViewById(R.id.rvDirList);
        Media.runUntil(() -> dirs.getAdapter() != null);
        assertEquals(2, dirs.getAdapter().getItemCount());
        // The folder still shows both its photos and opens to a grid of two.
        assertEquals("2 Photos", text(row(dirs, 0), R.id.tvPhotosCount));
        row(dirs, 0).performClick();
        assertEquals(2, ((RecyclerView) task.findViewById(R.id.rvPhotoList)).getAdapter().getItemCount());
    }

    @Test
    public void noImagesShowsNoData() throws Exception {
        PhotoGalleryTask task = open(false, false);
        assertEquals(View.VISIBLE, task.findViewById(R.id.tvNoData).getVisibility());
        assertEquals(View.GONE, task.findViewById(R.id.flDataView).getVisibility());
    }

    @Test
    public void pickManyCountsRefusesGifRemovesOneAndOpensArranging() throws Exception {
        PhotoGalleryTask task = open(false, true);
        RecyclerView strip = task.findViewById(R.id.rvSelPhotos);
        TextView count = task.findViewById(R.id.tvSelPhotoCount);
        tap(task, 1, 0, 1);
        // The count is shown as two digits.
        assertEquals("02", count.getText().toString());

        // Camera's position 3 is anim.gif; it is refused with a toast and the count does not
        // change.
        tap(task, 1, 3);
        assertEquals(task.getString(R.string.sel_image_only), ShadowToast.getTextOfLatestToast());
        assertEquals("02", count.getText().toString());

        tap(task, 0, 0);
        assertEquals("03", count.getText().toString());
        // Tapping a photo in the strip removes it; strip position 1 is c2, the second pick.
        row(strip, 1).findViewById(R.id.ivPhoto).performClick();
        assertEquals("02", count.getText().toString());

        next(task);
        // resultPhotos keeps pick order: c1 first, then h2, with c2 gone.
        assertEquals(Media.file("Camera/c1.jpg").getAbsolutePath(), resultPaths().get(0));
        assertEquals(Media.file("Holiday/h2.jpg").getAbsolutePath(), resultPaths().get(1));
        Intent started = shadowOf(task).getNextStartedActivity();
        assertEquals(AlterPhotoTask.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void nextNeedsTwoToFiftyPhotos() throws Exception {
        PhotoGalleryTask task = open(false, true);
        tap(task, 1, 0);
        next(task);
        assertEquals(task.getString(R.string.min_photo_error), ShadowToast.getTextOfLatestToast());
        // With fewer than two photos nothing is started.
        assertNull(shadowOf(task).getNextStartedActivity());

        tap(task, 1, 1);
        next(task);
        assertEquals(2, PhotoGalleryTask.resultPhotos.size());
        // Drains the started intent so the later checks see only what follows.
        shadowOf(task).getNextStartedActivity();

        // Forty-eight zeros tap Camera's first photo 48 more times, and each tap adds another
        // entry, bringing the total from 2 to 50.
        int[] more = new int[48];
        tap(task, 1, more);
        next(task);
        assertEquals(50, PhotoGalleryTask.resultPhotos.size());
        assertTrue(shadowOf(task).getNextStartedActivity() != null);

        tap(task, 1, 2);
        // Clears earlier toasts so the assertion reads the one from this click.
        ShadowToast.reset();
        // A 51st photo is refused with max_photo_error and nothing is started.
        next(task);
        assertEquals(task.getString(R.string.max_photo_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(task).getNextStartedActivity());
    }

    @Test
    public void removingFromStripUnselectsOnlyThatPhoto() throws Exception {
        PhotoGalleryTask task = open(false, true);
        RecyclerView strip = task.findViewById(R.id.rvSelPhotos);
        RecyclerView grid = task.findViewById(R.id.rvPhotoList);
        tap(task, 0, 0);
        tap(task, 1, 0);
        // c1 shows as checked in the Camera grid.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.rlChecked).getVisibility());
        // Strip position 0 is h2, picked first from Holiday.
        row(strip, 0).findViewById(R.id.ivPhoto).performClick();
        assertEquals(1, strip.getAdapter().getItemCount());
        tap(task, 1);
        // Reopening Camera shows c1 still checked, so only h2 lost its mark.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.rlChecked).getVisibility());
        tap(task, 0);
        // In Holiday, h2 now shows the unchecked overlay and hides the checked one.
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.rlUncheck).getVisibility());
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.rlChecked).getVisibility());
    }

    @Test
    public void pickOneOpensCropWithThePhoto() throws Exception {
        PhotoGalleryTask task = open(true, true);
        // In single-pick mode the selected strip is hidden.
        assertEquals(View.GONE, task.findViewById(R.id.llSelectedView).getVisibility());
        // A single tap on c3.png goes straight to cropping, with no Next step.
        tap(task, 1, 2);
        Intent started = shadowOf(task).getNextStartedActivity();
        assertEquals(PhotoCropTask.class.getName(), started.getComponent().getClassName());
        assertEquals(Media.file("Camera/c3.png").getAbsolutePath(), started.getStringExtra("PhotoPath"));
    }
}
