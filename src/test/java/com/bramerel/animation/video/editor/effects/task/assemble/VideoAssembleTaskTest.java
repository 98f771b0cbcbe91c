/*
 * Robolectric tests for the video assemble screen, opened with the intent that a tap in the video
 * gallery starts. Each test generates a 3 s 640×360 clip with a 440 Hz tone and prepares the pick
 * screen through SinglePhotoAssembleTaskTest's helpers. It then picks the clip in the gallery and
 * builds the assemble screen, which writes a square copy to TempVideo.mp4 and plays it under the
 * effect. The tests cover looping playback and pausing, the effect list loading after the video,
 * an unreadable input, the tabs and their request codes, and an export checked with ffprobe and a
 * still.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.VideoFormationTask;
import com.bramerel.animation.video.editor.effects.task.addition.AddQuoteTask;
import com.bramerel.animation.video.editor.effects.task.addition.AllOperationTask;
import com.bramerel.animation.video.editor.effects.task.gallery.VideoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

import static com.bramerel.animation.video.editor.effects.task.assemble.SinglePhotoAssembleTaskTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video assemble screen, opened by a tap in the video gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoAssembleTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private VideoAssembleTask openFromGallery() throws Exception {
        return openFromGallery(false);
    }

    /** videoFirst holds the effect list's loading until the square video is ready. */
    private VideoAssembleTask openFromGallery(boolean videoFirst) throws Exception {
        File media = tmp.newFolder("media");
        new File(media, "Movies").mkdirs();
        // The sine input has no end, so -shortest together with -t 3 caps the clip at 3 s. This
        // length is what the export later reports as "3000000".
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=0x2060C0:s=640x360:r=30", "-f", "lavfi",
                "-i", "sine=f=440", "-t", "3", "-pix_fmt", "yuv420p", "-shortest", new File(media, "Movies/clip.mp4").getPath());
        preparePickScreen(media);
        File clip = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        VideoGalleryTask gallery = Robolectric.buildActivity(VideoGalleryTask.class).setup().get();
        RecyclerView folders = gallery.findViewById(R.id.rvDirList);
        RecyclerView videos = gallery.findViewById(R.id.rvPhotoList);
        // Opens the first folder row and then the first video row, waiting each time for the list
        // to bind. The started intent must carry the clip's path as videoPath.
        runUntil("folder row", () -> folders.findViewHolderForAdapterPosition(0) != null);
        click(folders.findViewHolderForAdapterPosition(0).itemView);
        runUntil("video row", () -> videos.findViewHolderForAdapterPosition(0) != null);
        click(videos.findViewHolderForAdapterPosition(0).itemView);
        Intent[] next = new Intent[1];
        runUntil("tap on the video", () -> (next[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        assertEquals(clip.getPath(), next[0].getStringExtra("videoPath"));
        List<Runnable> held = new ArrayList<>();
        // With videoFirst, AsyncTask work is collected instead of run. The test can then show that
        // the square video plays before the effect list loads, and that no effect is drawn until
        // the held work runs.
        if (videoFirst) ShadowPausedAsyncTask.overrideExecutor(held::add);
        VideoAssembleTask task = Robolectric.buildActivity(VideoAssembleTask.class, next[0]).setup().get();
        if (videoFirst) {
            runUntil("square video", () -> task.exoPlayer.getPlayer() != null);
            assertNull(task.gifView.getDrawable());
            held.forEach(Runnable::run);
        }
        // The screen counts as ready once a player exists, the frames list has an adapter and the
        // effect list is visible.
        runUntil("square video and effects", () -> task.exoPlayer.getPlayer() != null
                && task.rvFrames.getAdapter() != null && task.llOperationList.getVisibility() == View.VISIBLE);
        return task;
    }

    private static File tempVideo(VideoAssembleTask task) {
        // The square copy of the clip that the screen plays.
        return new File(task.outputDir, "TempVideo.mp4");
    }

    @Test
    public void pickedVideoBecomesSquareAndLoopsWithTheEffectOverIt() throws Exception {
        VideoAssembleTask task = openFromGallery();
        String info = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height,r_frame_rate",
                "-of", "csv=p=0", tempVideo(task).getPath());
        // The 640×360, 30 fps clip must come out 720×720 at 25 fps.
        assertEquals("720,720,25/1", info.trim());
        assertEquals("100%", ((TextView) ReflectionHelpers.getField(task, "progressText")).getText().toString());
        Player player = task.exoPlayer.getPlayer();
        // The player loops the whole clip while the effect plays over it.
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertTrue(player.getPlayWhenReady() && ((GifDrawable) task.gifView.getDrawable()).isPlaying());

        // A tap on the video area stops the player and the effect together and shows the play
        // button; the play button resumes both.
        click(task.flVideoComponents);
        assertEquals(View.VISIBLE, task.ivPlayVid.getVisibility());
        assertTrue(!player.getPlayWhenReady() && !((GifDrawable) task.gifView.getDrawable()).isPlaying());
        click(task.ivPlayVid);
        assertTrue(player.getPlayWhenReady() && ((GifDrawable) task.gifView.getDrawable()).isPlaying());
    }

    @Test
    public void firstEffectShowsWhenTheSquareVideoIsReadyBeforeTheEffectList() throws Exception {
        VideoAssembleTask task = openFromGallery(true);
        assertTrue(((GifDrawable) task.gifView.getDrawable()).isPlaying());
        // Once the held work has run, the first effect plays and the video keeps playing.
        assertTrue(task.exoPlayer.getPlayer().getPlayWhenReady());
    }

    @Test
    public void unreadableVideoClosesTheProgressAndPlaysNothing() throws Exception {
        // Passing null sets up no media folder. An empty broken.mp4 is then given to the screen,
        // which must close its progress dialog and create no player.
        preparePickScreen(null);
        File broken = tmp.newFile("broken.mp4");
        VideoAssembleTask task = Robolectric.buildActivity(VideoAssembleTask.class,
                new Intent().putExtra("videoPath", broken.getPath())).setup().get();
        Dialog progress = ReflectionHelpers.getField(task, "progressDialog");
        runUntil("ffmpeg to give up", () -> !progress.isShowing());
        assertNull(task.exoPlayer.getPlayer());
    }

    @Test
    public void tabsAddFrameStickersTextAndMoreEffects() throws Exception {
        VideoAssembleTask task = openFromGallery();
        ShadowActivity shadow = shadowOf(task);
        // This screen's layout has no melody tab.
        assertEquals(null, task.findViewById(R.id.llMelody));

        click(task.findViewById(R.id.llFrame));
        assertEquals(View.VISIBLE, task.llFrames.getVisibility());
        clickRow(task.rvFrames, 1);
        assertEquals(1, task.frameIndex);
        assertNotNull(task.ivVidFrame.getDrawable());

        click(task.findViewById(R.id.llEmoticonsList));
        assertEquals(View.VISIBLE, task.llEmo.getVisibility());
        clickRow(task.rvEmo, 0);
        assertEquals(1, task.stickyView.getStickerCount());

        click(task.findViewById(R.id.llText));
        ShadowActivity.IntentForResult quote = shadow.getNextStartedActivityForResult();
        assertEquals(AddQuoteTask.class.getName(), quote.intent.getComponent().getClassName());
        // Unlike the single-photo screen, text uses request code 5 and the effect store uses
        // request code 2.
        assertEquals(5, quote.requestCode);
        shadow.receiveResult(quote.intent, Activity.RESULT_OK, new Intent().putExtra("textBmp", png(Color.MAGENTA)));
        assertEquals(2, task.stickyView.getStickerCount());

        click(task.findViewById(R.id.llOperation));
        click(task.ivMoreOperation);
        ShadowActivity.IntentForResult more = shadow.getNextStartedActivityForResult();
        assertEquals(AllOperationTask.class.getName(), more.intent.getComponent().getClassName());
        assertEquals(2, more.requestCode);
        String returned = storeReturnsAnEffectBeforeTheLast();
        // The returned effect must reload the list, become the marked row 0, and be the file at
        // operationVideoPath.
        shadow.receiveResult(more.intent, Activity.RESULT_OK, new Intent().putExtra("OperationName", returned));
        runUntil("reloaded effects", () -> task.llOperationList.getVisibility() == View.VISIBLE);
        assertTrue(((GifDrawable) task.gifView.getDrawable()).isPlaying());
        assertEquals(0, markedRow(task.rvOperation));
        assertTrue(ReflectionHelpers.<String>getField(task, "operationVideoPath").endsWith(returned + CommonUtils.fileSuffix));
    }

    @Test
    public void exportLaysStickersEffectAndFrameOverTheClipAndKeepsItsSound() throws Exception {
        VideoAssembleTask task = openFromGallery();
        click(task.findViewById(R.id.llFrame));
        clickRow(task.rvFrames, 1);
        click(task.findViewById(R.id.llEmoticonsList));
        clickRow(task.rvEmo, 0);

        click(task.llExportVideo);
        Intent[] next = new Intent[1];
        runUntil("export command", () -> (next[0] = shadowOf(task).getNextStartedActivity()) != null);
        assertEquals(VideoFormationTask.class.getName(), next[0].getComponent().getClassName());
        // The duration extra matches the 3 s clip. The preview is passed as PNG-decodable bytes
        // rather than as a path.
        assertEquals("3000000", next[0].getStringExtra("duration"));
        byte[] preview = next[0].getByteArrayExtra("preview");
        assertNotNull(preview);
        assertNotNull(BitmapFactory.decodeByteArray(preview, 0, preview.length));

        Activity formation = Robolectric.buildActivity(VideoFormationTask.class, next[0]).setup().get();
        runUntil("the saved video", () -> shadowOf(formation).getNextStartedActivity() != null);
        File out = new File(next[0].getStringExtra("filePath"));
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", out.getPath());
        // Exactly one video and one audio stream: the clip's own tone is kept, with no melody
        // added.
        assertEquals("video,720,720\naudio", streams.trim());
        File still = new File(tmp.getRoot(), "still.png");
        // Takes the frame at 1 s and checks it as the photo test does: frame at the edge, sticker
        // in the centre, clip colour at (200, 120), effect colour somewhere.
        run("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", out.getPath(), "-frames:v", "1", still.getPath());
        Bitmap frame = BitmapFactory.decodeFile(still.getPath());
        int clipColor = Color.rgb(0x20, 0x60, 0xC0);
        assertNotColor(clipColor, frame.getPixel(4, 360));
        assertNotColor(clipColor, frame.getPixel(360, 360));
        assertTrue(near(clipColor, frame.getPixel(200, 120)));
        assertTrue("effect shows", showsEffect(frame));
    }
}
