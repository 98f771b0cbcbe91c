/*
 * Tests the screen that arranges picked photos before assembly, driving AlterPhotoTask under
 * Robolectric. Each test seeds the static PhotoGalleryTask.resultPhotos list with four files and
 * opens the activity. It then reorders, deletes or edits cells through real touch and click
 * events. Outcomes are read from the static AlterPhotoTask.selectedPhotos list that the Next
 * button fills. The helper next() is the usual last step and also checks that assembly was
 * started.
 */
package com.bramerel.animation.video.editor.effects.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.alteration.AlterGridView;
import com.bramerel.animation.video.editor.effects.editor.task.EditImageTask;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.task.assemble.AssembleManyPhotoTask;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlterPhotoTaskTest {
    /**
     * Paths under external storage, in the order they are fed to the screen; every expected list
     * below is a reordering or subset of their file names.
     */
    private static final String[] PICKED = {"Camera/c1.jpg", "Camera/c2.jpg", "Camera/c3.png", "Holiday/h1.jpg"};
    private AlterPhotoTask task;
    private AlterGridView grid;

    @Before
    public void open() throws Exception {
        Media.install(true);
        // the pick screen sets the working folders before any gallery opens
        CommonUtils.alteredImagePath = Media.file("Android/altered").getAbsolutePath();
        // Both lists are static, so they are cleared here or photos left by an earlier test would
        // still be in them.
        PhotoGalleryTask.resultPhotos.clear();
        AlterPhotoTask.selectedPhotos.clear();
        for (String name : PICKED) {
            PhotoItem item = new PhotoItem();
            item.photoPath = Media.file(name).getAbsolutePath();
            PhotoGalleryTask.resultPhotos.add(item);
        }
        // The grid fills after setup, so the wait below keeps polling until at least one cell is
        // attached.
        task = Robolectric.buildActivity(AlterPhotoTask.class).setup().get();
        grid = task.findViewById(R.id.rvAlterPhotoList);
        Media.runUntil(() -> grid.getChildCount() > 0);
    }

    /**
     * Runs pending main-looper work first, then turns an adapter position into a child index; with
     * first visible position 0, position 2 is child 2.
     */
    private View cell(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private List<String> names(List<PhotoItem> items) {
        List<String> names = new ArrayList<>();
        for (PhotoItem item : items) {
            // Keeps only the text after the last slash, so a path ending in Camera/c3.png gives
            // "c3.png".
            names.add(item.photoPath.substring(item.photoPath.lastIndexOf('/') + 1));
        }
        return names;
    }

    private List<String> next() {
        Media.click(task.findViewById(R.id.llNext));
        // Pops the intent the click started, which must be AssembleManyPhotoTask; selectedPhotos
        // is read only after that check.
        Intent started = shadowOf(task).getNextStartedActivity();
        assertEquals(AssembleManyPhotoTask.class.getName(), started.getComponent().getClassName());
        return names(AlterPhotoTask.selectedPhotos);
    }

    private void touch(int action, View at, long downTime) {
        // The centre of the cell in the grid's own coordinates, since getLeft and getTop are
        // relative to the parent grid.
        float x = at.getLeft() + at.getWidth() / 2f;
        float y = at.getTop() + at.getHeight() / 2f;
        // Every event of one gesture passes the same downTime so the grid reads them as one
        // gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Long-presses the cell at from, drags it onto the cell at to and lets go. */
    private void drag(int from, int to) {
        long down = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, cell(from), down);
        // Idling a full second passes the long-press timeout, which starts drag mode before the
        // move; the target cell is fetched only afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View target = cell(to);
        touch(MotionEvent.ACTION_MOVE, target, down);
        touch(MotionEvent.ACTION_UP, target, down);
    }

    @Test
    public void showsPickedPhotosNumberedInOrder() {
        assertEquals(4, grid.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // Numbers are two-digit and one-based, so position 0 shows "01".
            assertEquals(String.format("%02d", i + 1), ((TextView) cell(i).findViewById(R.id.tvNumber)).getText().toString());
            assertEquals(View.VISIBLE, cell(i).findViewById(R.id.ivEditPhoto).getVisibility());
        }
        assertEquals(Arrays.asList("c1.jpg", "c2.jpg", "c3.png", "h1.jpg"), next());
    }

    @Test
    public void dragMovesAPhotoAndNextKeepsTheShownOrder() {
        // Moving c1 from 0 to 2 shifts c2 and c3 up one place, giving c2, c3, c1, h1.
        drag(0, 2);
        // Drag mode has ended by the time ACTION_UP is handled.
        assertEquals(false, grid.editMode);
        assertEquals(Arrays.asList("c2.jpg", "c3.png", "c1.jpg", "h1.jpg"), next());
    }

    @Test
    public void deleteAfterDragRemovesThePhotoShownThere() {
        // After h1 moves to the front the grid shows h1, c1, c2, c3, so cell 1 holds c1.
        drag(3, 0);
        cell(1).findViewById(R.id.ivDeletePhoto).performClick();
        assertEquals(3, grid.getAdapter().getCount());
        // resultPhotos loses c1 but keeps the pick order, while Next uses the order shown.
        assertEquals(Arrays.asList("c2.jpg", "c3.png", "h1.jpg"), names(PhotoGalleryTask.resultPhotos));
        assertEquals(Arrays.asList("h1.jpg", "c2.jpg", "c3.png"), next());
    }

    @Test
    public void deleteKeepsAtLeastTwoPhotos() {
        // Two deletes at cell 0 remove c1 and then c2, leaving c3 and h1.
        cell(0).findViewById(R.id.ivDeletePhoto).performClick();
        cell(0).findViewById(R.id.ivDeletePhoto).performClick();
        assertEquals(2, grid.getAdapter().getCount());
        // A third delete is refused with a toast and the count stays at two.
        cell(0).findViewById(R.id.ivDeletePhoto).performClick();
        assertEquals(task.getString(R.string.min_needed_photo_error), ShadowToast.getTextOfLatestToast());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("c3.png", "h1.jpg"), next());
    }

    @Test
    public void editOpensTheEditorAndPutsTheEditedPhotoInPlace() {
        cell(1).findViewById(R.id.ivEditPhoto).performClick();
        ShadowActivity.IntentForResult request = shadowOf(task).getNextStartedActivityForResult();
        // The editor is started for result with request code 9, and its source is the photo at
        // cell 1, c2.
        assertEquals(9, request.requestCode);
        assertEquals(EditImageTask.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(Media.file("Camera/c2.jpg").getAbsolutePath(), request.intent.getStringExtra("source_path"));
        String output = request.intent.getStringExtra("output_path");
        assertTrue(output.endsWith(".jpg"));

        // Replays the editor's reply: the output path of the edited file, with is_image_edited
        // set.
        shadowOf(task).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("output_path", output).putExtra("source_path", Media.file("Camera/c2.jpg").getAbsolutePath())
                .putExtra("is_image_edited", true));
        List<String> order = next();
        // Only cell 1 changes: it now holds the output file, and the other three keep their
        // places.
        assertEquals(output.substring(output.lastIndexOf('/') + 1), order.get(1));
        assertEquals(Arrays.asList("c1.jpg", "c3.png", "h1.jpg"), Arrays.asList(order.get(0), order.get(2), order.get(3)));

        // Leaving the screen empties selectedPhotos.
        task.onBackPressed();
        assertTrue(AlterPhotoTask.selectedPhotos.isEmpty());
    }
}
