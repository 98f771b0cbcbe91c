/*
 * Tests the render screen end to end with real image and video files. setUp uses the ffmpeg helper
 * to write three coloured PNG frames and a sticker into the working folders that CommonUtils
 * names, and points the output folder at this test's storage. render builds the launch intent that
 * both tests share. The success test follows the run through to the share screen: the progress
 * text, the length of the video, the media scan, the removal of the working folders, and both
 * screens finishing. The failure test checks the toast, the hidden progress, the empty output and
 * the frames left in place.
 */
package com.bramerel.animation.video.editor.effects.production;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.VideoFormationTask;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.production.ShareAppProductionsTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The render screen runs the assemble screens' FFmpeg command through the stand-in and hands over to the share screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFormationTaskTest {
    /**
     * Holds the numbered frames read by the command. The success test requires the task to delete
     * this folder, and the failure test requires it to survive.
     */
    private File frames;
    /**
     * Holds the sticker. The task must also delete this folder after a successful render.
     */
    private File temp;

    @Before
    public void setUp() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The working folders the assemble screens write their frames into, as the pick screen names them.
        frames = new File(files, "frames");
        temp = new File(files, "temp");
        // These are static fields, so each test sets them again before any screen is built.
        CommonUtils.videoAssetPath = frames.getAbsolutePath();
        CommonUtils.sequelPath = temp.getAbsolutePath();
        // The names f1 to f3 match the f%d pattern in the success command, so ffmpeg reads the
        // red, green and blue frames in that order.
        Videos.frame(new File(frames, "f1.png"), "red");
        Videos.frame(new File(frames, "f2.png"), "green");
        Videos.frame(new File(frames, "f3.png"), "blue");
        Videos.frame(new File(temp, "sticker.png"), "white");
        // Runs before BaseTaskActivity.createVideoFile is called in either test, so the output
        // file lands in this test's external storage.
        Videos.freshOutputDir();
    }

    /**
     * The preview points at the red frame, which the success test checks is shown in ivPreview.
     * Both tests pass the same duration string.
     */
    private Intent render(String command, String out) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoFormationTask.class)
                .putExtra("commandStr", command)
                .putExtra("duration", "1500000")
                .putExtra("filePath", out)
                .putExtra("previewPath", new File(frames, "f1.png").getAbsolutePath());
    }

    @Test
    public void rendersTheVideoAndOpensTheShareScreen() throws Exception {
        // A plain activity stands in as the editor here, so the test can check that a finished
        // render also finishes the editor screen.
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        AlterPhotoTask.currentActivity = editor;
        String out = BaseTaskActivity.createVideoFile();
        // Three frames at 2 frames per second make 1.5 s of video, resampled to 10 fps. This
        // matches the duration extra and the check of 1500 ms, give or take 100.
        String command = "-y -framerate 2 -i " + frames + "/f%d.png -c:v libx264 -preset ultrafast -pix_fmt yuv420p -r 10 " + out;
        VideoFormationTask task = Robolectric.buildActivity(VideoFormationTask.class, render(command, out)).setup().get();
        assertNotNull(((ImageView) task.findViewById(R.id.ivPreview)).getDrawable());

        // peekNextStartedActivity leaves the start in the queue, so getNextStartedActivity on the
        // next line still returns it.
        assertTrue(Videos.idleUntil(() -> shadowOf(task).peekNextStartedActivity() != null));
        Intent share = shadowOf(task).getNextStartedActivity();
        assertEquals(ShareAppProductionsTask.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("isFromSave", false));
        assertEquals(out, share.getStringExtra("savedVidPath"));
        assertEquals("100%", ((TextView) task.findViewById(R.id.tvProgress)).getText().toString());
        assertEquals(1500, AppHost.durationMs(new File(out)), 100);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out));
        // A successful render removes both working folders.
        assertFalse(frames.exists());
        assertFalse(temp.exists());
        assertTrue(editor.isFinishing());
        assertTrue(task.isFinishing());
    }

    @Test
    public void aCommandFfmpegRejectsTellsTheUserAndGoesBack() throws Exception {
        String out = BaseTaskActivity.createVideoFile();
        // The input file does not exist, so ffmpeg fails on this command.
        String command = "-y -i " + new File(frames, "missing.png") + " " + out;
        VideoFormationTask task = Robolectric.buildActivity(VideoFormationTask.class, render(command, out)).setup().get();
        // Gives the app's thread time to enter the FFmpeg exec first. Without it, ffmpegRunning
        // could already be false and the wait would end before the run started.
        Thread.sleep(300);
        assertTrue(Videos.idleUntil(() -> !Videos.ffmpegRunning()));
        // The stand-in posted its failure to the UI thread before its thread ended.
        shadowOf(Looper.getMainLooper()).idle();

        // A failed run must not open the share screen.
        assertNull(shadowOf(task).getNextStartedActivity());
        assertEquals(View.GONE, task.findViewById(R.id.tvProgress).getVisibility());
        assertEquals(task.getString(R.string.went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(task.isFinishing());
        // length() is 0 both for an empty file and for a missing one, so either outcome passes.
        assertEquals(0, new File(out).length());
        // Unlike the success path, a failure keeps the frames.
        assertTrue(frames.exists());
    }
}
