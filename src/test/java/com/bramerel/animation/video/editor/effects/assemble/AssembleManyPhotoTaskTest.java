/*
 * Robolectric tests that drive the many-photo slideshow screen the way a user would. Setup runs
 * the pick screen so the working folders and bundled files exist, then writes three solid red,
 * green and blue JPEGs of different sizes. It lists them as gallery results and opens the
 * slideshow with the intent that the arrange screen's Next starts. Each test then uses runUntil to
 * alternate main-looper time with real sleeps until the app's background work reaches a state. It
 * taps views and list rows, feeds activity results back, and checks the rendered frame files,
 * playback, list contents and the sticker layer. Export tests read the produced video with ffprobe
 * and ffmpeg, which must be runnable on the host.
 */
package com.bramerel.animation.video.editor.effects.assemble;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.ShadowGraphicsCamera;
import com.bramerel.animation.video.editor.effects.imaging.FrameRenderer;
import com.bramerel.animation.video.editor.effects.model.photo.PhotoItem;
import com.bramerel.animation.video.editor.effects.sticky.StickyView;
import com.bramerel.animation.video.editor.effects.task.PickEditOptionTask;
import com.bramerel.animation.video.editor.effects.task.VideoFormationTask;
import com.bramerel.animation.video.editor.effects.task.addition.AddQuoteTask;
import com.bramerel.animation.video.editor.effects.task.addition.AllOperationTask;
import com.bramerel.animation.video.editor.effects.task.addition.MelodyTask;
import com.bramerel.animation.video.editor.effects.task.assemble.AssembleManyPhotoTask;
import com.bramerel.animation.video.editor.effects.task.editor.AlterPhotoTask;
import com.bramerel.animation.video.editor.effects.task.gallery.PhotoGalleryTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifDrawable;

import static com.bramerel.animation.video.editor.effects.task.assemble.SinglePhotoAssembleTaskTest.markedRow;
import static com.bramerel.animation.video.editor.effects.task.assemble.SinglePhotoAssembleTaskTest.storeReturnsAnEffectBeforeTheLast;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The many-photo slideshow, opened from the arrange screen's Next with three photos of the user's own. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGraphicsCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssembleManyPhotoTaskTest {
    /**
     * COLORS[i] is the fill of photo i, and pixel checks on frame folder i compare against it.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private AssembleManyPhotoTask task;
    /**
     * Kept so a test can drive the lifecycle, as the leaving-while-rendering test does with pause,
     * stop and destroy.
     */
    private ActivityController<AssembleManyPhotoTask> controller;

    /**
     * Checks done before each step, and allows at most 1500 steps. Each step advances the looper
     * clock 50 ms and sleeps 40 ms so app threads progress, which caps the wait near 60 s of real
     * time. Running out of steps does not fail, so callers assert afterwards.
     */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(40);
        }
        // Runs whatever the last step posted, including work scheduled by the step that made done
        // true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The order matters: clicks are re-enabled before any tap, storage is granted before the
     * screens touch files, and real durations are set before any player opens.
     */
    @Before
    public void open() throws Exception {
        // Clicks left disabled by an earlier test would silently swallow every tap below.
        AppHost.enableClicks();
        AppHost.grantStorage();
        AppHost.playRealDurations();
        // the pick screen sets the working folders and copies the bundled effect and melody
        Robolectric.buildActivity(PickEditOptionTask.class).setup();
        // A no-op queued on AsyncTask's serial executor runs only after everything queued before
        // it, so waiting on it waits out the pick screen's copying; after 20 s get throws
        // TimeoutException.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // resultPhotos is static, so photos from a previous test would otherwise be added to these
        // three.
        PhotoGalleryTask.resultPhotos.clear();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Mine");
        dir.mkdirs();
        for (int i = 0; i < 3; i++) {
            // Sizes are 300x500, 500x400 and 700x300, so photo 1 (green) is wider than tall.
            Bitmap photo = Bitmap.createBitmap(300 + 200 * i, 500 - 100 * i, Bitmap.Config.ARGB_8888);
            photo.eraseColor(COLORS[i]);
            File file = new File(dir, "p" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            PhotoItem item = new PhotoItem();
            item.photoPath = file.getAbsolutePath();
            PhotoGalleryTask.resultPhotos.add(item);
        }
        // The arrange screen reads resultPhotos, and its Next click starts the slideshow; reusing
        // that intent gives the slideshow the extras a real launch carries.
        AlterPhotoTask alter = Robolectric.buildActivity(AlterPhotoTask.class).setup().get();
        alter.findViewById(R.id.llNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(alter).getNextStartedActivity();
        controller = Robolectric.buildActivity(AssembleManyPhotoTask.class, next).setup();
        task = controller.get();
    }

    @After
    public void finishRendering() throws Exception {
        // After every test, waits until the progress panel is gone so no rendering is still
        // writing files when the next test sets up.
        runUntil(() -> task.findViewById(R.id.llProgress).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like finishRendering, but fails if rendering did not end within runUntil's limit.
     */
    private void rendered() throws Exception {
        finishRendering();
        assertEquals(View.GONE, task.findViewById(R.id.llProgress).getVisibility());
    }

    /** A tap as the user makes it: the bindings take one click per frame, so the looper runs after it. */
    private void click(int id) {
        task.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns 0 until an adapter is attached, so runUntil can wait on it for a list filled
     * asynchronously.
     */
    private int rows(int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) task.findViewById(list)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * Waits until the row exists. A list never laid out has no view holders, so it is measured
     * 4000 px wide and at most 200 px tall and laid out before the row's thumbnail is clicked.
     */
    private void tapRow(int list, int position) throws Exception {
        runUntil(() -> rows(list) > position);
        RecyclerView rv = task.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 4000, rv.getMeasuredHeight());
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next for-result start, checks its target screen and request code, and returns the
     * intent to pass to receiveResult.
     */
    private Intent startedForResult(Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /**
     * Each of red, green and blue must differ by at most 39, which absorbs JPEG and scaling error;
     * alpha is ignored. For example (230, 20, 20) is near red.
     */
    private static boolean near(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.green(pixel) - Color.green(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /**
     * Photo 1, index 29 reads sequelPath/IMG_001/img29.jpg; a missing file gives null.
     */
    private static Bitmap frame(int photo, int index) {
        return BitmapFactory.decodeFile(new File(CommonUtils.sequelPath, String.format("IMG_%03d/img%02d.jpg", photo, index)).getPath());
    }

    @Test
    public void rendersEachPhotosTransitionFramesWhileShowingProgress() throws Exception {
        // Rendering starts as the screen opens, so the progress panel is showing before any wait.
        assertEquals(View.VISIBLE, task.findViewById(R.id.llProgress).getVisibility());
        rendered();
        for (int i = 0; i < 3; i++) {
            File folder = new File(CommonUtils.sequelPath, String.format("IMG_%03d", i));
            // Each photo's folder holds exactly totalFrames files.
            assertEquals(FrameRenderer.totalFrames, folder.list().length);
            Bitmap last = frame(i, FrameRenderer.totalFrames - 1);
            assertEquals("720x720", last.getWidth() + "x" + last.getHeight());
            assertTrue(near(last.getPixel(360, 360), COLORS[i]));
        }
        // the wide green photo is fitted whole; above it a darkened blur of itself fills the square
        int band = frame(1, FrameRenderer.totalFrames - 1).getPixel(360, 40);
        // The 500x400 photo fitted into 720 width becomes 720x576, leaving (720-576)/2 = 72 px
        // bands, so y = 40 lies in the top band: mid green, little red.
        assertTrue(Color.green(band) > 100 && Color.green(band) < 240 && Color.red(band) < 60);
    }

    @Test
    public void previewPlaysAtNineFramesASecondWithEffectAndMelodyAndPausesThemAll() throws Exception {
        rendered();
        View play = task.findViewById(R.id.ivPlayVid);
        // A visible play button means the preview is paused, so one click starts it.
        if (play.getVisibility() == View.VISIBLE) {
            click(R.id.ivPlayVid);
        }
        SeekBar bar = task.findViewById(R.id.sbDuration);
        GifDrawable gif = (GifDrawable) ((ImageView) task.findViewById(R.id.gifView)).getDrawable();
        MediaPlayer melody = ReflectionHelpers.getField(task, "melodyPlayer");
        assertTrue(gif.isPlaying());
        assertTrue(melody.isPlaying());
        int before = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One simulated second advances the bar by 9 ± 1 steps. A maximum of 90 steps at 9 a
        // second is the 10 s the end time shows.
        assertEquals(before + 9, bar.getProgress(), 1);
        assertEquals(90, bar.getMax());
        assertEquals("00:10", ((TextView) task.findViewById(R.id.tvEndTime)).getText().toString());

        // Tapping the video area pauses everything: the play button returns, the gif and the
        // melody stop, and the bar no longer moves.
        click(R.id.flVidComponents);
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(gif.isPlaying());
        assertFalse(melody.isPlaying());
        int paused = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(paused, bar.getProgress());
    }

    @Test
    public void pickedTransitionIsRenderedForEveryPhoto() throws Exception {
        rendered();
        assertEquals(View.VISIBLE, task.findViewById(R.id.rvSequel).getVisibility());
        // 19 transition rows are offered. Tapping row 17 re-renders every photo's frames, so the
        // test waits again.
        assertEquals(19, rows(R.id.rvSequel));
        tapRow(R.id.rvSequel, 17);
        rendered();
        // kind 17: one cube, old photo on the left face, new on the right, black where the faces recede
        for (int i = 1; i < 3; i++) {
            Bitmap mid = frame(i, FrameRenderer.totalSteps / 2);
            assertTrue(near(mid.getPixel(180, 360), COLORS[i - 1]));
            assertTrue(near(mid.getPixel(540, 360), COLORS[i]));
            assertTrue(near(mid.getPixel(4, 4), Color.BLACK));
        }
    }

    @Test
    public void effectRowsPlayTheirGifAndMoreSelectsTheOneTheStoreReturns() throws Exception {
        // Opening the effect list and tapping its first row starts that row's gif in the preview.
        click(R.id.llOperation);
        assertEquals(View.VISIBLE, task.findViewById(R.id.llOperationList).getVisibility());
        tapRow(R.id.rvOperation, 0);
        ImageView gifView = task.findViewById(R.id.gifView);
        assertTrue(((GifDrawable) gifView.getDrawable()).isPlaying());

        // the store unpacks a second effect and returns one that is not the last row
        String returned = storeReturnsAnEffectBeforeTheLast();
        click(R.id.ivMoreOperation);
        // The effect store is started with request code 306, and its answer comes back in the
        // OperationName extra.
        Intent store = startedForResult(AllOperationTask.class, 306);
        Drawable old = gifView.getDrawable();
        shadowOf(task).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("OperationName", returned));
        // The list grows to two rows once the returned effect is unpacked.
        runUntil(() -> rows(R.id.rvOperation) == 2);
        assertEquals(2, rows(R.id.rvOperation));
        assertNotSame(old, gifView.getDrawable());
        assertTrue(((GifDrawable) gifView.getDrawable()).isPlaying());
        // The returned effect ends up marked at row 0, and its file, name plus fileSuffix, becomes
        // the preview's gif.
        assertEquals(0, markedRow(task.findViewById(R.id.rvOperation)));
        assertTrue(ReflectionHelpers.<String>getField(task, "gifPath").endsWith(returned + CommonUtils.fileSuffix));
    }

    @Test
    public void melodyFromTheMelodyScreenPlaysInALoop() throws Exception {
        rendered();
        click(R.id.llMelody);
        // The melody screen uses request code 2 and answers with the chosen file's path in
        // selMelody.
        Intent melodyScreen = startedForResult(MelodyTask.class, 2);
        File trimmed = new File(CommonUtils.melodyPath, "default_melody.mp3");
        shadowOf(task).receiveResult(melodyScreen, Activity.RESULT_OK, new Intent().putExtra("selMelody", trimmed.getAbsolutePath()));
        MediaPlayer melody = ReflectionHelpers.getField(task, "melodyPlayer");
        assertTrue(melody.isPlaying());
        assertTrue(melody.isLooping());
        assertEquals(trimmed.getAbsolutePath(), ReflectionHelpers.getField(task, "melodyPath"));
    }

    @Test
    public void frameRowShowsTheFrameOverThePreviewAndNoneClearsIt() throws Exception {
        click(R.id.llFrame);
        runUntil(() -> rows(R.id.rvFrames) > 0);
        // Five frame rows. Row 2 puts a drawable over the preview and row 0 removes it.
        assertEquals(5, rows(R.id.rvFrames));
        ImageView frame = task.findViewById(R.id.ivVidFrame);
        tapRow(R.id.rvFrames, 2);
        assertNotNull(frame.getDrawable());
        tapRow(R.id.rvFrames, 0);
        assertNull(frame.getDrawable());
    }

    @Test
    public void stickerAndTextAreAddedToTheStickerLayer() throws Exception {
        StickyView stickers = task.findViewById(R.id.stickerView);
        // The emoticon list appears only after the More panel is opened, so both clicks are
        // needed.
        click(R.id.llMore);
        click(R.id.llEmoticonsList);
        assertEquals(View.VISIBLE, task.findViewById(R.id.rvEmo).getVisibility());
        runUntil(() -> rows(R.id.rvEmo) > 0);
        assertEquals(6, rows(R.id.rvEmo));
        tapRow(R.id.rvEmo, 3);
        assertEquals(1, stickers.getStickerCount());

        click(R.id.llText);
        // The text screen uses request code 18 and returns the text as PNG bytes in textBmp. The
        // new 200x60 bitmap becomes the current sticker at its own width.
        Intent quote = startedForResult(AddQuoteTask.class, 18);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(task).receiveResult(quote, Activity.RESULT_OK, new Intent().putExtra("textBmp", png.toByteArray()));
        assertEquals(2, stickers.getStickerCount());
        assertEquals(200, stickers.getCurrentSticker().getWidth());
    }

    @Test
    public void exportedVideoShowsFramesEffectFrameStickerAndMelody() throws Exception {
        // Exports after adding sticker row 0 and frame row 1, then plays the render screen to its
        // end.
        rendered();
        click(R.id.llMore);
        click(R.id.llEmoticonsList);
        tapRow(R.id.rvEmo, 0);
        click(R.id.llFrame);
        tapRow(R.id.rvFrames, 1);
        click(R.id.llExportVideo);
        runUntil(() -> shadowOf(task).peekNextStartedActivity() != null);
        Intent render = shadowOf(task).getNextStartedActivity();
        assertEquals(VideoFormationTask.class.getName(), render.getComponent().getClassName());
        assertEquals("11000000", render.getStringExtra("duration"));
        // Handing off to the render screen finishes the slideshow.
        assertTrue(task.isFinishing());
        String out = render.getStringExtra("filePath");
        VideoFormationTask formation = Robolectric.buildActivity(VideoFormationTask.class, render).setup().get();
        // The render screen starting its next screen marks the video as written.
        runUntil(() -> shadowOf(formation).peekNextStartedActivity() != null);
        // ffprobe must read 11000 ms, give or take 300, from the output.
        assertEquals(11000, AppHost.durationMs(new File(out)), 300);
        File png = File.createTempFile("still", ".png");
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", out).start();
        // csv=p=0 prints one codec type per line, so the file must hold exactly one video and then
        // one audio stream.
        assertEquals("video\naudio", new String(IOUtils.toByteArray(ffprobe.getInputStream())).trim());
        // -y lets ffmpeg overwrite the temp file that createTempFile already made.
        new ProcessBuilder("ffmpeg", "-v", "error", "-ss", "9.5", "-i", out, "-frames:v", "1", "-y", png.getPath()).start().waitFor();
        Bitmap shot = BitmapFactory.decodeFile(png.getPath());
        // the last photo (blue), the white frame at the edge, the yellow sticker in the middle, the effect's cream shape
        assertTrue(near(shot.getPixel(100, 360), Color.BLUE));
        assertTrue(near(shot.getPixel(6, 360), Color.WHITE));
        assertTrue(near(shot.getPixel(360, 360), Color.rgb(255, 235, 59)));
        int cream = 0;
        // Samples every 7th pixel in row order, with i % 720 as x and i / 720 as y, about 74 000
        // samples; more than 300 must be cream.
        for (int i = 0; i < 720 * 720; i += 7) {
            cream += near(shot.getPixel(i % 720, i / 720), Color.rgb(255, 243, 224)) ? 1 : 0;
        }
        assertTrue(cream > 300);
    }

    /** A finger's tap: a view that is not enabled takes it without a click. */
    private void tap(int id) {
        View view = task.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Down and up at (2, 2), 40 ms apart, near the view's top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 2, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void exportTappedWhileRenderingWaitsForEveryFrame() throws Exception {
        // A tap while frames render starts nothing, even after rendering ends; only a tap after
        // rendering exports.
        tap(R.id.llExportVideo);
        rendered();
        assertNull(shadowOf(task).peekNextStartedActivity());
        tap(R.id.llExportVideo);
        runUntil(() -> shadowOf(task).peekNextStartedActivity() != null);
        assertEquals("11000000", shadowOf(task).getNextStartedActivity().getStringExtra("duration"));
    }

    @Test
    @Config(qualifiers = "ar-rEG")
    public void frameNamesKeepTheExportsDigitsInAnArabicLocale() throws Exception {
        rendered();
        File[] folders = new File(CommonUtils.sequelPath).listFiles();
        // The Arabic locale's number formatting must not reach the folder or file names: all three
        // folders still hold ASCII-named img00.jpg and img29.jpg.
        assertEquals(3, folders.length);
        for (File folder : folders) {
            assertTrue(folder.getName(), new File(folder, "img00.jpg").exists() && new File(folder, "img29.jpg").exists());
        }
    }

    @Test
    public void leavingWhileRenderingStopsTheRendering() throws Exception {
        // Destroying the screen mid-render must stop the work before the last photo's last frame
        // is written.
        controller.pause().stop().destroy();
        finishRendering();
        assertFalse(new File(CommonUtils.sequelPath, "IMG_002/img29.jpg").exists());
    }

    @Test
    public void exportWithoutAMelodyFileHasTheBundledMelody() throws Exception {
        rendered();
        // the melody folder has no default_melody.mp3 when the screen opens, so the bundled melody plays
        assertTrue(new File(CommonUtils.melodyPath, "default_melody.mp3").delete());
        // a device reads the bundled melody's length (about 4 s) too; the stand-in reads only files
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4049, 0));
        // A fresh screen from the same intent opens with the melody file gone, and the fixed 4049
        // ms duration replaces the ffprobe reader for this test.
        task = Robolectric.buildActivity(AssembleManyPhotoTask.class, task.getIntent()).setup().get();
        rendered();
        click(R.id.llExportVideo);
        runUntil(() -> shadowOf(task).peekNextStartedActivity() != null);
        Intent render = shadowOf(task).getNextStartedActivity();
        VideoFormationTask formation = Robolectric.buildActivity(VideoFormationTask.class, render).setup().get();
        runUntil(() -> shadowOf(formation).peekNextStartedActivity() != null);
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0",
                render.getStringExtra("filePath")).start();
        // The export must still carry an audio stream, taken from the bundled melody.
        assertEquals("video\naudio", new String(IOUtils.toByteArray(ffprobe.getInputStream())).trim());
    }
}
