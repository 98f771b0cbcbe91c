package com.bramerel.animation.video.editor.effects.task.assemble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.VideoFormationTask;
import com.bramerel.animation.video.editor.effects.task.addition.AddQuoteTask;
import com.bramerel.animation.video.editor.effects.task.addition.AllOperationTask;
import com.bramerel.animation.video.editor.effects.task.gallery.VideoGalleryTask;
import com.google.android.exoplayer2.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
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

/** The video assemble screen, opened by a tap in the video gallery (issue 9, jobs 4-6). */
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
        preparePickScreen();
        File movies = tmp.newFolder("Movies");
        File clip = new File(movies, "clip.mp4");
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=0x2060C0:s=640x360:r=30", "-f", "lavfi",
                "-i", "sine=f=440", "-t", "3", "-pix_fmt", "yuv420p", "-shortest", clip.getPath());
        AppHost.mediaStore(movies);
        VideoGalleryTask gallery = Robolectric.buildActivity(VideoGalleryTask.class).setup().get();
        RecyclerView folders = gallery.findViewById(R.id.rvDirList);
        RecyclerView videos = gallery.findViewById(R.id.rvPhotoList);
        runUntil("folder row", () -> folders.findViewHolderForAdapterPosition(0) != null);
        click(folders.findViewHolderForAdapterPosition(0).itemView);
        runUntil("video row", () -> videos.findViewHolderForAdapterPosition(0) != null);
        click(videos.findViewHolderForAdapterPosition(0).itemView);
        Intent[] next = new Intent[1];
        runUntil("tap on the video", () -> (next[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        assertEquals(clip.getPath(), next[0].getStringExtra("videoPath"));
        List<Runnable> held = new ArrayList<>();
        if (videoFirst) ShadowPausedAsyncTask.overrideExecutor(held::add);
        VideoAssembleTask task = Robolectric.buildActivity(VideoAssembleTask.class, next[0]).setup().get();
        if (videoFirst) {
            runUntil("square video", () -> task.exoPlayer.getPlayer() != null);
            assertNull(task.gifView.getDrawable());
            held.forEach(Runnable::run);
        }
        runUntil("square video and effects", () -> task.exoPlayer.getPlayer() != null
                && task.rvFrames.getAdapter() != null && task.llOperationList.getVisibility() == View.VISIBLE);
        return task;
    }

    private static File tempVideo(VideoAssembleTask task) {
        return new File(task.outputDir, "TempVideo.mp4");
    }

    @Test
    public void pickedVideoBecomesSquareAndLoopsWithTheEffectOverIt() throws Exception {
        VideoAssembleTask task = openFromGallery();
        String info = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height,r_frame_rate",
                "-of", "csv=p=0", tempVideo(task).getPath());
        assertEquals("720,720,25/1", info.trim());
        assertEquals("100%", ((TextView) ReflectionHelpers.getField(task, "progressText")).getText().toString());
        Player player = task.exoPlayer.getPlayer();
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertTrue(player.getPlayWhenReady() && ((GifDrawable) task.gifView.getDrawable()).isPlaying());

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
        assertTrue(task.exoPlayer.getPlayer().getPlayWhenReady());
    }

    @Test
    public void unreadableVideoClosesTheProgressAndPlaysNothing() throws Exception {
        preparePickScreen();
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
        assertEquals(5, quote.requestCode);
        shadow.receiveResult(quote.intent, Activity.RESULT_OK, new Intent().putExtra("textBmp", png(Color.MAGENTA)));
        assertEquals(2, task.stickyView.getStickerCount());

        click(task.findViewById(R.id.llOperation));
        click(task.ivMoreOperation);
        ShadowActivity.IntentForResult more = shadow.getNextStartedActivityForResult();
        assertEquals(AllOperationTask.class.getName(), more.intent.getComponent().getClassName());
        assertEquals(2, more.requestCode);
        shadow.receiveResult(more.intent, Activity.RESULT_OK, new Intent().putExtra("OperationName", "paper"));
        runUntil("reloaded effects", () -> task.llOperationList.getVisibility() == View.VISIBLE);
        assertTrue(((GifDrawable) task.gifView.getDrawable()).isPlaying());
    }

    /** The metadata reader's scaled frame (what ThumbnailUtils asks for), made from the frames it knows. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowScaledFrames extends ShadowMediaMetadataRetriever {
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                                              MediaMetadataRetriever.BitmapParams params) {
            Bitmap frame = getFrameAtTime(timeUs, option);
            if (frame == null) return null;
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
        }
    }

    @Test
    @Config(shadows = ShadowScaledFrames.class)
    public void exportLaysStickersEffectAndFrameOverTheClipAndKeepsItsSound() throws Exception {
        VideoAssembleTask task = openFromGallery();
        click(task.findViewById(R.id.llFrame));
        clickRow(task.rvFrames, 1);
        click(task.findViewById(R.id.llEmoticonsList));
        clickRow(task.rvEmo, 0);
        // The device's metadata reader knows the square clip the screen made: its size, length and middle frame.
        File square = tempVideo(task);
        AppHost.registerMedia(square);
        ShadowMediaMetadataRetriever.addMetadata(square.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "720");
        ShadowMediaMetadataRetriever.addMetadata(square.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        long middleUs = AppHost.durationMs(square) * 1000L / 2;
        File middle = new File(tmp.getRoot(), "middle.png");
        run("ffmpeg", "-v", "error", "-y", "-ss", String.valueOf(middleUs / 1e6), "-i", square.getPath(), "-frames:v", "1", middle.getPath());
        ShadowMediaMetadataRetriever.addFrame(square.getPath(), middleUs, BitmapFactory.decodeFile(middle.getPath()));

        click(task.llExportVideo);
        Intent[] next = new Intent[1];
        runUntil("export command", () -> (next[0] = shadowOf(task).getNextStartedActivity()) != null);
        assertEquals(VideoFormationTask.class.getName(), next[0].getComponent().getClassName());
        assertEquals("3000000", next[0].getStringExtra("duration"));
        byte[] preview = next[0].getByteArrayExtra("preview");
        assertNotNull(preview);
        assertNotNull(BitmapFactory.decodeByteArray(preview, 0, preview.length));

        Activity formation = Robolectric.buildActivity(VideoFormationTask.class, next[0]).setup().get();
        runUntil("the saved video", () -> shadowOf(formation).getNextStartedActivity() != null);
        File out = new File(next[0].getStringExtra("filePath"));
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", out.getPath());
        assertEquals("video,720,720\naudio", streams.trim());
        File still = new File(tmp.getRoot(), "still.png");
        run("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", out.getPath(), "-frames:v", "1", still.getPath());
        Bitmap frame = BitmapFactory.decodeFile(still.getPath());
        int clipColor = Color.rgb(0x20, 0x60, 0xC0);
        assertNotColor(clipColor, frame.getPixel(4, 360));
        assertNotColor(clipColor, frame.getPixel(360, 360));
        assertTrue(near(clipColor, frame.getPixel(200, 120)));
        assertTrue("effect shows", showsEffect(frame));
    }
}
