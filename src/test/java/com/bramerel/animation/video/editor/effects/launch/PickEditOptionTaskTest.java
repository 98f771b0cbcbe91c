/*
 * Tests the edit-option screen under Robolectric with AssetDirShadow applied. Opening the screen
 * copies a raw melody and asset folders into the app's files directory. A later opening keeps
 * existing copies unless a folder's file count differs. Each pick button starts the matching
 * gallery screen once storage is granted. The open helper builds the activity, waits for its
 * background copies by queueing a marker behind them on AsyncTask's serial executor, then drains
 * the main looper. The click helper grants storage, opens the screen, taps a button and returns
 * the intent that was started.
 */
package com.bramerel.animation.video.editor.effects.launch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.AssetDirShadow;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.PickEditOptionTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.task.gallery.VideoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AssetDirShadow.class)
public class PickEditOptionTaskTest {
    /**
     * Both storage permissions, in the order handed back to onRequestPermissionsResult next to the
     * matching grant results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the screen and waits for its copy tasks, which run one after another. */
    private PickEditOptionTask open() throws Exception {
        PickEditOptionTask pick = Robolectric.buildActivity(PickEditOptionTask.class).setup().get();
        // The marker does nothing itself. SERIAL_EXECUTOR runs tasks one at a time in submission
        // order, so get returns only after every copy task queued before it has run. The 20-second
        // timeout turns a hung copy into a failure instead of a blocked test.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // Runs the completion callbacks the copy tasks posted to the main thread, so the paths and
        // files are final before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return pick;
    }

    private static byte[] bytes(InputStream in) throws Exception {
        // Try-with-resources closes the given stream even if a read throws.
        try (InputStream i = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[8192];
            // read returns -1 at end of stream; writing only n bytes keeps the stale tail of a
            // partly filled buffer out of the result.
            for (int n; (n = i.read(b)) != -1; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void openingPreparesWorkingData() throws Exception {
        open();
        String files = app.getFilesDir().getAbsolutePath();
        // Opening sets these static paths in CommonUtils. Two are checked exactly; the rest only
        // need to lie under the files directory.
        assertEquals(new File(files, "operation").getPath(), CommonUtils.operationPath);
        assertEquals(new File(files, "melody").getPath(), CommonUtils.melodyPath);
        assertTrue(CommonUtils.operationZipPath.startsWith(files));
        assertTrue(CommonUtils.videoAssetPath.startsWith(files));
        assertTrue(CommonUtils.sequelPath.startsWith(files));
        assertTrue(CommonUtils.alteredImagePath.startsWith(files));
        assertArrayEquals(bytes(app.getResources().openRawResource(R.raw.default_melody)),
                Files.readAllBytes(new File(CommonUtils.melodyPath, "default_melody.mp3").toPath()));
        File paper = new File(CommonUtils.operationPath, "paper");
        // The asset named paper is stored on disk with CommonUtils.fileSuffix appended to its
        // name.
        assertArrayEquals(bytes(app.getAssets().open("operation/paper/paper")),
                Files.readAllBytes(new File(paper, "paper" + CommonUtils.fileSuffix).toPath()));
        assertArrayEquals(bytes(app.getAssets().open("operation/paper/thumb.jpg")),
                Files.readAllBytes(new File(paper, "thumb.jpg").toPath()));
        String[] frames = new File(paper, "png_12").list();
        // File.list gives no fixed order, so the copied names are sorted before being compared
        // with the asset listing.
        Arrays.sort(frames);
        assertArrayEquals(app.getAssets().list("operation/paper/png_12"), frames);
    }

    @Test
    public void secondOpeningKeepsWhatIsThere() throws Exception {
        open();
        File paper = new File(CommonUtils.operationPath, "paper");
        // Known contents are written over two copied files, so a second opening that recopied them
        // would show up as changed text.
        Files.write(new File(paper, "thumb.jpg").toPath(), "mine".getBytes());
        File frame = new File(paper, "png_12/paper_000.png");
        Files.write(frame.toPath(), "frame".getBytes());
        open();
        assertEquals("mine", new String(Files.readAllBytes(new File(paper, "thumb.jpg").toPath())));
        assertEquals("frame", new String(Files.readAllBytes(frame.toPath())));
        // A missing frame makes the counts differ, so the folder is copied again.
        new File(paper, "png_12/paper_005.png").delete();
        open();
        // Deleting one frame leaves the folder with fewer files than the asset folder, so the next
        // opening copies it again.
        assertTrue(new File(paper, "png_12/paper_005.png").isFile());
    }

    private Intent click(int id) throws Exception {
        // Granting first makes the tap start the gallery directly instead of asking for
        // permissions.
        AppHost.grantStorage();
        PickEditOptionTask pick = open();
        SplashTaskTest.click(pick.findViewById(id));
        // getNextStartedActivity removes the intent it returns and gives null if nothing was
        // started.
        return shadowOf(pick).getNextStartedActivity();
    }

    @Test
    public void pickSingleOpensPhotoGalleryForOne() throws Exception {
        Intent next = click(R.id.btnPickSingle);
        assertEquals(PhotoGalleryTask.class.getName(), next.getComponent().getClassName());
        // The default passed is false, so a true result proves the extra was set to true.
        assertTrue(next.getBooleanExtra("isPickSingle", false));
    }

    @Test
    public void pickManyOpensPhotoGalleryForMany() throws Exception {
        Intent next = click(R.id.btnPickMany);
        assertEquals(PhotoGalleryTask.class.getName(), next.getComponent().getClassName());
        // The default passed is true here, so a false result proves the extra was set to false.
        assertFalse(next.getBooleanExtra("isPickSingle", true));
    }

    @Test
    public void pickVideoOpensVideoGallery() throws Exception {
        assertEquals(VideoGalleryTask.class.getName(), click(R.id.btnPickVideo).getComponent().getClassName());
    }

    @Test
    public void deniedThenGrantedPreparesAgainAndOpens() throws Exception {
        PickEditOptionTask pick = open();
        SplashTaskTest.click(pick.findViewById(R.id.btnPickMany));
        // Storage is not granted in this test, so the tap asks for permissions with request code
        // 0x312.
        assertEquals(0x312, shadowOf(pick).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED for both permissions, which brings up the dialog
        // titled Permissions Required.
        pick.onRequestPermissionsResult(0x312, STORAGE, new int[]{-1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
        File melody = new File(CommonUtils.melodyPath, "default_melody.mp3");
        // Removing the melody lets the test see whether the grant path prepares the data again.
        melody.delete();
        AppHost.grantStorage();
        // 0 is PERMISSION_GRANTED; the same callback now starts the many-photo gallery and queues
        // the copies again.
        pick.onRequestPermissionsResult(0x312, STORAGE, new int[]{0, 0});
        Intent next = shadowOf(pick).getNextStartedActivity();
        assertFalse(next.getBooleanExtra("isPickSingle", true));
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // A non-zero length after the serial-executor wait shows the melody was copied again.
        assertTrue(melody.length() > 0);
    }
}
