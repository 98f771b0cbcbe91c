/*
 * Robolectric tests that drive the single-photo assemble screen from start to export. Each test
 * builds a solid-colour photo with the ffmpeg command, lets the pick screen copy the effects and
 * the default melody, presses Done on the crop screen, and opens the assemble screen with the
 * exact intent that Done started. The tests then tap tabs, feed activity results back, and finally
 * run the export screen, checking the saved video with ffprobe and a decoded still. The static
 * helpers are shared with VideoAssembleTaskTest. They depend on CommonUtils.operationPath and
 * melodyPath, which exist only after preparePickScreen has finished.
 */
package com.bramerel.animation.video.editor.effects.task.assemble;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.BaseTaskActivity;
import com.bramerel.animation.video.editor.effects.task.PickEditOptionTask;
import com.bramerel.animation.video.editor.effects.task.VideoFormationTask;
import com.bramerel.animation.video.editor.effects.task.addition.AddQuoteTask;
import com.bramerel.animation.video.editor.effects.task.addition.AllOperationTask;
import com.bramerel.animation.video.editor.effects.task.addition.MelodyTask;
import com.bramerel.animation.video.editor.effects.task.editor.PhotoCropTask;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.bramerel.animation.video.editor.effects.util.media.FilePathResolver;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import pl.droidsonroids.gif.GifDrawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The single-photo assemble screen, opened by the crop screen's Done. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SinglePhotoAssembleTaskTest {
    /**
     * Each test gets a fresh folder to use as its media root, so photos, clips and copied effects
     * from one test do not carry into the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Polls up to 300 times, sleeping 50 ms after each miss, which gives background work roughly
     * 15 s plus idle time. The main looper is idled before each check so that callbacks posted
     * from worker threads run on it and can change what the check sees.
     */
    static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Needs ffmpeg and ffprobe on the path. Stderr is merged into stdout so a single reader drains
     * both streams and the process cannot stall on a full error pipe.
     */
    static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
        }
        // Waits for the exit code only after all output has been read. On a nonzero code the
        // captured output becomes the failure message.
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    /**
     * The device as the start sets it up, with the files under media, then the pick screen copies the effects and
     * the default melody, as the app does on its way to the galleries.
     */
    static void preparePickScreen(File media) throws Exception {
        AppHost.device(media);
        Robolectric.buildActivity(PickEditOptionTask.class).setup();
        // The melody check asks for a duration above zero, not just for the file to exist, so a
        // copy that has been created but not finished does not count as ready.
        runUntil("effect and melody copies", () -> CommonUtils.operationPath != null
                && new File(CommonUtils.operationPath, "paper/thumb.jpg").exists()
                && AppHost.durationMs(new File(CommonUtils.melodyPath, "default_melody.mp3")) > 0);
    }

    static void click(View v) {
        v.performClick();
        // Idles after the tap so that anything the click handler posts has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(RecyclerView rv, int position) throws InterruptedException {
        // A row has no view holder until the list binds it, so this waits for the holder and then
        // taps its ivThumb view rather than the row as a whole.
        runUntil("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null);
        click(rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivThumb));
    }

    /**
     * The store has unpacked a second effect (a copy of paper as rain); returns the effect that it hands back: the
     * first in the folder's listing, so not the last row.
     */
    public static String storeReturnsAnEffectBeforeTheLast() throws Exception {
        File paper = new File(CommonUtils.operationPath, "paper");
        File rain = new File(CommonUtils.operationPath, "rain");
        FileUtils.copyDirectory(paper, rain);
        // Gives the copied effect file the new folder's name, because the tests expect the
        // screen's path to end with that name plus CommonUtils.fileSuffix.
        new File(rain, "paper" + CommonUtils.fileSuffix).renameTo(new File(rain, "rain" + CommonUtils.fileSuffix));
        // Returns whichever name File.list puts first. The tests then expect that effect to be the
        // marked row at position 0.
        return new File(CommonUtils.operationPath).list()[0];
    }

    /** The effect row that shows the selection mark, with the list laid out as on the screen. */
    public static int markedRow(RecyclerView rv) {
        // Measures the list 4000 px wide and at most 200 px high, then lays it out, so the loop
        // below can read a view holder for every position. Returns -1 when no row shows llSelected
        // as visible.
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 4000, rv.getMeasuredHeight());
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.llSelected).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    static byte[] png(int color) {
        // A 60×30 solid-colour PNG, passed back as the textBmp result that the text screen would
        // return.
        Bitmap b = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private SinglePhotoAssembleTask openFromCrop() throws Exception {
        return openFromCrop(false);
    }

    /** withoutMelodyFile: the melody folder has no default_melody.mp3, so the bundled melody is what plays. */
    private SinglePhotoAssembleTask openFromCrop(boolean withoutMelodyFile) throws Exception {
        File media = tmp.newFolder("media");
        new File(media, "Pictures").mkdirs();
        // Writes a single 600×600 frame in colour 0x2060C0. The export test reads this same colour
        // back as photoColor.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=0x2060C0:s=600x600", "-frames:v", "1",
                new File(media, "Pictures/photo.jpg").getPath());
        preparePickScreen(media);
        if (withoutMelodyFile) {
            // The delete must succeed; otherwise the export would still find the file and the
            // bundled-melody path would not be exercised.
            assertTrue(new File(CommonUtils.melodyPath, "default_melody.mp3").delete());
            // a device reads the bundled melody's length (about 4 s) too; the stand-in reads only files
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4049, 0));
        }
        // The same Pictures/photo.jpg written above, reached through the external storage
        // directory path that the crop screen receives.
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg");
        Activity crop = Robolectric.buildActivity(PhotoCropTask.class,
                new Intent().putExtra("PhotoPath", photo.getPath())).setup().get();
        // Lets the crop screen finish loading the photo before Done is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        click(crop.findViewById(R.id.ivDone));
        ShadowActivity shadowCrop = shadowOf(crop);
        // A one-element array lets the lambda hand back the intent it polled, because a local
        // captured by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        runUntil("crop done", () -> (next[0] = shadowCrop.getNextStartedActivity()) != null);
        assertEquals(SinglePhotoAssembleTask.class.getName(), next[0].getComponent().getClassName());
        SinglePhotoAssembleTask task = Robolectric.buildActivity(SinglePhotoAssembleTask.class, next[0]).setup().get();
        // The screen counts as ready once the frames list has an adapter and the effect list is
        // visible.
        runUntil("effects, stickers and frames", () -> task.rvFrames.getAdapter() != null
                && task.llOperationList.getVisibility() == View.VISIBLE);
        return task;
    }

    private static GifDrawable gif(SinglePhotoAssembleTask task) {
        return (GifDrawable) task.gifView.getDrawable();
    }

    private static boolean melodyPlaying(SinglePhotoAssembleTask task) {
        // Reads the private melodyPlayer field by reflection. A null field counts as not playing.
        android.media.MediaPlayer player = ReflectionHelpers.getField(task, "melodyPlayer");
        return player != null && player.isPlaying();
    }

    @Test
    public void croppedPhotoShowsWithPaperEffectAndMelodyThatPauseTogether() throws Exception {
        SinglePhotoAssembleTask task = openFromCrop();
        assertNotNull(task.ivSelPhoto.getDrawable());
        assertTrue(gif(task).isPlaying() && melodyPlaying(task));

        click(task.flVidComponents);
        assertTrue(!gif(task).isPlaying() && !melodyPlaying(task) && task.ivPlayVid.getVisibility() == View.VISIBLE);
        click(task.ivPlayVid);
        assertTrue(gif(task).isPlaying() && melodyPlaying(task));
    }

    @Test
    public void tabsAddFrameStickersTextMelodyAndMoreEffects() throws Exception {
        SinglePhotoAssembleTask task = openFromCrop();
        ShadowActivity shadow = shadowOf(task);

        click(task.findViewById(R.id.llFrame));
        assertEquals(View.VISIBLE, task.llFrames.getVisibility());
        // Row 1 sets frameIndex to 1 and draws a frame over the video. Row 0 sets it back to 0 and
        // clears the drawable, so row 0 means no frame.
        clickRow(task.rvFrames, 1);
        assertEquals(1, task.frameIndex);
        assertNotNull(task.ivVidFrame.getDrawable());
        clickRow(task.rvFrames, 0);
        assertEquals(0, task.frameIndex);
        assertEquals(null, task.ivVidFrame.getDrawable());

        click(task.findViewById(R.id.llMore));
        // The sticker list is reached through More. Tapping the first sticker puts one sticker on
        // the sticky view.
        click(task.findViewById(R.id.llEmoticonsList));
        assertEquals(View.VISIBLE, task.rvEmo.getVisibility());
        clickRow(task.rvEmo, 0);
        assertEquals(1, task.stickyView.getStickerCount());

        click(task.findViewById(R.id.llText));
        ShadowActivity.IntentForResult quote = shadow.getNextStartedActivityForResult();
        assertEquals(AddQuoteTask.class.getName(), quote.intent.getComponent().getClassName());
        // The text screen's result is a PNG bitmap, and it is added as a second sticker.
        shadow.receiveResult(quote.intent, Activity.RESULT_OK, new Intent().putExtra("textBmp", png(Color.MAGENTA)));
        assertEquals(2, task.stickyView.getStickerCount());

        click(task.findViewById(R.id.llMelody));
        ShadowActivity.IntentForResult melody = shadow.getNextStartedActivityForResult();
        assertEquals(MelodyTask.class.getName(), melody.intent.getComponent().getClassName());
        // The melody screen must be started with request code 2 for its result to be routed to the
        // melody handling.
        assertEquals(2, melody.requestCode);
        File tune = new File(tmp.getRoot(), "tune.mp3");
        // A generated 3 s, 660 Hz tune. The result switches melodyPath to it and starts playing
        // it.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=f=660:d=3", tune.getPath());
        shadow.receiveResult(melody.intent, Activity.RESULT_OK, new Intent().putExtra("selMelody", tune.getPath()));
        assertEquals(tune.getPath(), ReflectionHelpers.getField(task, "melodyPath"));
        assertTrue(melodyPlaying(task));

        click(task.findViewById(R.id.llOperation));
        click(task.findViewById(R.id.ivMoreOperation));
        ShadowActivity.IntentForResult more = shadow.getNextStartedActivityForResult();
        assertEquals(AllOperationTask.class.getName(), more.intent.getComponent().getClassName());
        // The effect store is started with request code 306 on this screen.
        assertEquals(306, more.requestCode);
        String returned = storeReturnsAnEffectBeforeTheLast();
        shadow.receiveResult(more.intent, Activity.RESULT_OK, new Intent().putExtra("OperationName", returned));
        // Returning from the store reloads the effect list. The test waits for the list to show
        // again before it checks the playing effect and the marked row.
        runUntil("reloaded effects", () -> task.llOperationList.getVisibility() == View.VISIBLE);
        assertTrue(gif(task).isPlaying());
        assertEquals(0, markedRow(task.rvOperation));
        // The playing effect's path must point at the returned effect's file.
        assertTrue(ReflectionHelpers.<String>getField(task, "gifPath").endsWith(returned + CommonUtils.fileSuffix));
    }

    @Test
    public void exportJoinsPhotoStickersEffectFrameAndMelodyIntoOneVideo() throws Exception {
        SinglePhotoAssembleTask task = openFromCrop();
        click(task.findViewById(R.id.llFrame));
        clickRow(task.rvFrames, 1);
        click(task.findViewById(R.id.llMore));
        click(task.findViewById(R.id.llEmoticonsList));
        clickRow(task.rvEmo, 0);

        // Export uses the frame in row 1 and the first sticker chosen above.
        click(task.llExportVideo);
        Intent[] next = new Intent[1];
        runUntil("export command", () -> (next[0] = shadowOf(task).getNextStartedActivity()) != null);
        assertEquals(VideoFormationTask.class.getName(), next[0].getComponent().getClassName());
        String command = next[0].getStringExtra("commandStr");
        // The command must not contain "-map 0:v". The failure message prints the whole command.
        assertFalse(command, command.contains("-map 0:v"));
        // The duration is cut to whole seconds before scaling. For example, a 4049 ms melody gives
        // 4, so the expected extra is "4000000".
        int melodySeconds = AppHost.durationMs(new File(CommonUtils.melodyPath, "default_melody.mp3")) / 1000;
        assertEquals(String.valueOf(melodySeconds * 1000000L), next[0].getStringExtra("duration"));
        // The preview is passed as a path to the cropped photo saved as CroppedPhoto.jpg.
        assertTrue(next[0].getStringExtra("previewPath").endsWith("CroppedPhoto.jpg"));

        Activity formation = Robolectric.buildActivity(VideoFormationTask.class, next[0]).setup().get();
        // The export screen starts its next activity once the video has been saved, and that start
        // marks the end.
        runUntil("the saved video", () -> shadowOf(formation).getNextStartedActivity() != null);
        File out = new File(next[0].getStringExtra("filePath"));
        // The csv output lists one line per stream and then the format duration. The expected
        // lines are "video,720,720", "audio", and a duration within 0.2 s of the whole-second
        // melody length.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "csv=p=0", out.getPath());
        List<String> lines = Arrays.asList(streams.trim().split("\n"));
        assertEquals(streams, Arrays.asList("video,720,720", "audio"), lines.subList(0, 2));
        assertEquals(melodySeconds, Double.parseDouble(lines.get(2)), 0.2);

        File still = new File(tmp.getRoot(), "still.png");
        // Takes the frame at 0.5 s to check what the export drew over the photo.
        run("ffmpeg", "-v", "error", "-y", "-ss", "0.5", "-i", out.getPath(), "-frames:v", "1", still.getPath());
        Bitmap frame = BitmapFactory.decodeFile(still.getPath());
        int photoColor = Color.rgb(0x20, 0x60, 0xC0);
        assertNotColor(photoColor, frame.getPixel(4, 360));      // the frame's edge
        assertNotColor(photoColor, frame.getPixel(360, 360));    // the sticker sits in the middle
        // Pixel (200, 120) is covered by neither the frame nor the sticker, so it still shows the
        // photo colour.
        assertTrue(near(photoColor, frame.getPixel(200, 120)));
        assertTrue("effect shows", showsEffect(frame));
    }

    /** A provider the package manager lists (as a device's would) whose code is not here, so it cannot be read. */
    private static void listProvider(String authority, String action) {
        // Registers a provider with this authority and an intent filter for the action, so that
        // the package manager lists it even though no provider code can be loaded.
        ComponentName name = new ComponentName("com.android.providers.media", authority + ".Provider");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addProviderIfNotPresent(name).authority = authority;
        pm.addIntentFilterForProvider(name, new IntentFilter(action));
    }

    @Test
    public void photoPickedAsMediaDocumentResolvesToItsFile() throws Exception {
        File media = tmp.newFolder("media");
        new File(media, "Pictures").mkdirs();
        FileUtils.writeByteArrayToFile(new File(media, "Pictures/photo.png"), png(Color.RED));
        File storage = AppHost.device(media);
        listProvider("com.android.providers.media.documents", DocumentsContract.PROVIDER_INTERFACE);
        // Builds a media document URI with id image:1, which must resolve to the absolute path of
        // the PNG written under Pictures.
        Uri document = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:1");
        assertEquals(new File(storage, "Pictures/photo.png").getAbsolutePath(),
                FilePathResolver.getPath(RuntimeEnvironment.getApplication(), document));
    }

    @Test
    public void photoThatCannotBeCopiedGivesNoPath() throws Exception {
        // No media folder is set up, and the listed provider's filter has the action "none". The
        // resolver has no file to map the content URI to and must return null.
        AppHost.device(null);
        listProvider("com.example.photos", "none");
        assertNull(FilePathResolver.getPath(RuntimeEnvironment.getApplication(), Uri.parse("content://com.example.photos/p/photo.jpg")));
    }

    @Test
    public void exportWithoutAMelodyFileHasTheBundledMelody() throws Exception {
        // The melody file is deleted, so export uses the bundled melody. The audio stream and the
        // 4 s duration, within 0.2 s, come from that melody.
        SinglePhotoAssembleTask task = openFromCrop(true);
        click(task.llExportVideo);
        Intent[] next = new Intent[1];
        runUntil("export command", () -> (next[0] = shadowOf(task).getNextStartedActivity()) != null);
        Activity formation = Robolectric.buildActivity(VideoFormationTask.class, next[0]).setup().get();
        runUntil("the saved video", () -> shadowOf(formation).getNextStartedActivity() != null);
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", next[0].getStringExtra("filePath"));
        List<String> lines = Arrays.asList(streams.trim().split("\n"));
        assertEquals(streams, Arrays.asList("video", "audio"), lines.subList(0, 2));
        assertEquals(4, Double.parseDouble(lines.get(2)), 0.2);
    }

    /** True when the still holds the colour of the paper effect's drawing. */
    static boolean showsEffect(Bitmap still) {
        // Reads the first PNG frame of the paper effect from the subfolder that
        // BaseTaskActivity.findSubfolderName names.
        File pngs = new File(CommonUtils.operationPath, "paper/" + BaseTaskActivity.findSubfolderName("paper"));
        Bitmap effect = BitmapFactory.decodeFile(new File(pngs, "paper_000.png").getPath());
        int color = 0;
        // Scans pixels in row order until one is fully opaque. color starts at 0 (alpha 0), so the
        // loop runs at least once. With width 10, i = 23 reads pixel (3, 2). If no pixel is
        // opaque, the last one read is kept.
        for (int i = 0; i < effect.getWidth() * effect.getHeight() && Color.alpha(color) < 255; i++) {
            color = effect.getPixel(i % effect.getWidth(), i / effect.getWidth());
        }
        // Samples every third pixel in each direction and is true on the first close match.
        for (int y = 0; y < still.getHeight(); y += 3) {
            for (int x = 0; x < still.getWidth(); x += 3) {
                if (near(color, still.getPixel(x, y))) return true;
            }
        }
        return false;
    }

    static boolean near(int a, int b) {
        // Each colour channel must differ by less than 24, and alpha is ignored. For example,
        // 0x2060C0 and 0x3070D0 differ by 16 per channel and count as near.
        return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
                && Math.abs(Color.blue(a) - Color.blue(b)) < 24;
    }

    static void assertNotColor(int expectedNot, int actual) {
        // On failure, the message is the actual pixel in hex.
        assertFalse(Integer.toHexString(actual), near(expectedNot, actual));
    }
}
