/*
 * Tests the melody screen with real mp3 files, the local API server and the device's media store.
 * setUp copies the server's tracks into external storage as two Music files, a ringtone and a file
 * in a Songs folder, and registers them with AppHost.mediaStore. It also sets the working folders
 * the screen writes to. Tests tap through the online list, device list and file manager with
 * click, which runs the main looper after each tap. within and waitFor let network, download and
 * trim threads finish. The tests check playback, downloads unlocked by the ad dialog, looping over
 * a range, the trimmed file returned under "selMelody", and the empty and offline messages.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The melody screen, opened for a result as the assemble screens open it. */
@RunWith(RobolectricTestRunner.class)
public class MelodyTaskTest {
    /**
     * These are the server's melody files, also used as the source for every copy in these tests.
     * "Calm Tone" lasts 00:20 and "Soft Bells" 00:12.
     */
    private static final File SERVER = new File("stubs/apiserver/melodies");
    private Context app;
    private File ext;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
        AppHost.grantStorage();
        AppHost.playRealDurations();
        // The working folders as PickEditOptionTask sets them.
        CommonUtils.melodyPath = new File(app.getFilesDir(), "melody").getPath();
        CommonUtils.videoAssetPath = new File(app.getFilesDir(), "work").getPath();
        ext = Environment.getExternalStorageDirectory();
        // The ringtone must be left out of the device list. The Songs folder is used by the file
        // manager test.
        copy(new File(SERVER, "Calm Tone.mp3"), new File(ext, "Music/Device One.mp3"));
        copy(new File(SERVER, "Soft Bells.mp3"), new File(ext, "Music/Device Two.mp3"));
        copy(new File(SERVER, "Soft Bells.mp3"), new File(ext, "Ringtones/Ring.mp3"));
        copy(new File(SERVER, "Soft Bells.mp3"), new File(ext, "Songs/Folder Tune.mp3"));
        // Runs after the copies, so the media store knows all four files.
        AppHost.mediaStore(ext);
    }

    @After
    public void tearDown() {
        // Runs any work still posted to the main looper before the property is cleared.
        idle();
        System.clearProperty("apiserver.root");
    }

    @Test
    public void onlineListShowsServerMelodies() {
        MelodyTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvOnlineMelody);
        // The no-data text serves as the assertion message, so a failed load shows why.
        assertTrue(text(t.getWindow().getDecorView(), R.id.tvNoData),
                within(() -> rv.getAdapter() != null && rv.getChildCount() == 2));
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Rows follow the server's order: Soft Bells first, then Calm Tone.
        assertEquals("Soft Bells", text(row(rv, 0), R.id.tvMelodyName));
        assertEquals("00:12", text(row(rv, 0), R.id.tvDuration));
        assertEquals("Calm Tone", text(row(rv, 1), R.id.tvMelodyName));
        // The size fills in later than the name and duration, so the test polls for it.
        waitFor(() -> text(row(rv, 1), R.id.tvSize).endsWith("KB"));
    }

    @Test
    public void offlineShowsNoInternet() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        MelodyTask t = open();
        // Tapping the online button loads the list again with no active network.
        click(t.findViewById(R.id.btnOnlineMelody));
        assertEquals(app.getString(R.string.no_internet), text(t.getWindow().getDecorView(), R.id.tvNoData));
        assertEquals(View.GONE, t.findViewById(R.id.rvOnlineMelody).getVisibility());
    }

    @Test
    public void lockedMelodyIsDownloadedAfterTheAdThenPlays_aFailedOneKeepsIt() throws Exception {
        // A server root of the test's own: Soft Bells has a file, while Lost Tune's URL has
        // nothing behind it.
        File root = new File(app.getCacheDir(), "server");
        copy(new File(SERVER, "Soft Bells.mp3"), new File(root, "melodies/Soft Bells.mp3"));
        Files.write(new File(root, "melodies.json").toPath(), ("{\"status\":true,\"data\":["
                + "{\"name\":\"Soft Bells\",\"url\":\"{base}files/melodies/Soft%20Bells.mp3\",\"duration\":\"00:12\"},"
                + "{\"name\":\"Lost Tune\",\"url\":\"{base}files/melodies/Lost%20Tune.mp3\",\"duration\":\"00:09\"}]}")
                .getBytes("UTF-8"));
        System.setProperty("apiserver.root", root.getPath());
        File stored = new File(CommonUtils.melodyPath, "Soft Bells.mp3");
        // Robolectric's MediaMetadataRetriever returns only metadata added this way. Registering
        // the file's real length under the download path lets the end time read 00:12.
        ShadowMediaMetadataRetriever.addMetadata(stored.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(AppHost.durationMs(new File(SERVER, "Soft Bells.mp3"))));
        MelodyTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvOnlineMelody);
        waitFor(() -> rv.getChildCount() == 2);

        click(row(rv, 0));
        watchAd();
        waitFor(() -> t.mediaPlayer != null && t.mediaPlayer.isPlaying());
        // Proves the whole file was downloaded, not an empty or partial one.
        assertTrue(stored.length() > 40000);
        assertEquals(stored.getPath(), t.selectedPath);
        assertEquals("00:12", text(t.getWindow().getDecorView(), R.id.tvEndTime));

        // A failed download shows a toast and leaves the earlier download in place, with no file
        // for the missing track.
        click(row(rv, 1));
        watchAd();
        waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored.exists());
        assertFalse(new File(CommonUtils.melodyPath, "Lost Tune.mp3").exists());
    }

    @Test
    public void melodyOnDiskPlaysAtOnce() throws Exception {
        // Calm Tone is already in melodyPath before the screen opens, so its row (row 1) plays
        // without the ad dialog.
        File stored = new File(CommonUtils.melodyPath, "Calm Tone.mp3");
        copy(new File(SERVER, "Calm Tone.mp3"), stored);
        MelodyTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvOnlineMelody);
        waitFor(() -> rv.getChildCount() == 2);
        click(row(rv, 1));
        // None of the dialogs shown has a watch button.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertNull(d.findViewById(R.id.btnWatch));
        }
        assertTrue(t.mediaPlayer.isPlaying());
        assertEquals("00:20", text(t.getWindow().getDecorView(), R.id.tvEndTime));
    }

    @Test
    public void deviceListShowsMusicOnlyAndPlays() {
        MelodyTask t = open();
        click(t.findViewById(R.id.btnMelody));
        RecyclerView rv = t.findViewById(R.id.rvMelody);
        idle();
        assertEquals(View.VISIBLE, rv.getVisibility());
        // Four files were copied and three are listed. Combined with the loop below, this shows
        // the ringtone is the one left out.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Device One.mp3", text(row(rv, 0), R.id.tvMelodyName));
        assertEquals("00:20", text(row(rv, 0), R.id.tvDuration));
        assertTrue(text(row(rv, 0), R.id.tvSize).endsWith("KB"));
        for (int i = 0; i < 3; i++) {
            assertFalse(text(row(rv, i), R.id.tvMelodyName).startsWith("Ring"));
        }
        click(row(rv, 1));
        assertTrue(t.mediaPlayer.isPlaying());
        // Row 1 is the second Music file, and selectedPath is its absolute path.
        assertEquals(new File(ext, "Music/Device Two.mp3").getAbsolutePath(), t.selectedPath);
    }

    @Test
    public void choosingAnotherMelodyReleasesTheOldPlayer() {
        MelodyTask t = open();
        click(t.findViewById(R.id.btnMelody));
        RecyclerView rv = t.findViewById(R.id.rvMelody);
        idle();
        click(row(rv, 0));
        MediaPlayer first = t.mediaPlayer;
        click(row(rv, 1));
        // The first player reaching END means it was released when the second row was chosen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(t.mediaPlayer.isPlaying());
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnSize() throws Exception {
        // Rows 0-29 are a real file; the server of rows 30-39 cannot be reached, so they have no size.
        File root = new File(app.getCacheDir(), "server");
        copy(new File(SERVER, "Soft Bells.mp3"), new File(root, "melodies/Soft Bells.mp3"));
        StringBuilder data = new StringBuilder();
        // Builds forty rows named "Tune 0" to "Tune 39". Rows 0-29 use the real file, and rows
        // 30-39 use port 9, where nothing listens.
        for (int i = 0; i < 40; i++) {
            data.append(i > 0 ? "," : "").append("{\"name\":\"Tune ").append(i).append("\",\"duration\":\"00:12\",\"url\":\"")
                    .append(i < 30 ? "{base}files/melodies/Soft%20Bells.mp3" : "http://127.0.0.1:9/none.mp3").append("\"}");
        }
        Files.write(new File(root, "melodies.json").toPath(), ("{\"status\":true,\"data\":[" + data + "]}").getBytes("UTF-8"));
        System.setProperty("apiserver.root", root.getPath());
        MelodyTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvOnlineMelody);
        waitFor(() -> rv.getChildCount() > 0);
        // A fast fling to the end, before the first rows' sizes have come back.
        rv.scrollBy(0, 100000);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The fling must end with the last row laid out.
        assertTrue(rv.findViewHolderForAdapterPosition(39) != null);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            // Only the unreachable rows are checked. A recycled holder must not keep the size of
            // the row it showed before.
            if (rv.getChildAdapterPosition(r) >= 30) {
                assertEquals(text(r, R.id.tvMelodyName), "", text(r, R.id.tvSize));
            }
        }
    }

    @Test
    public void fileManagerOpensFoldersGoesBackToRootAndPlays() {
        MelodyTask t = open();
        click(t.findViewById(R.id.btnFileManager));
        RecyclerView rv = t.findViewById(R.id.rvFileManager);
        idle();
        assertEquals(View.VISIBLE, t.findViewById(R.id.llFileManager).getVisibility());
        // Folders are found by name, because the test does not fix their order.
        int songs = position(rv, "Songs");
        click(row(rv, songs));
        idle();
        // Songs holds just the one copied file.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Folder Tune.mp3", text(row(rv, 0), R.id.tvMelodyName));
        // llRoot returns the file manager to the storage root.
        click(t.findViewById(R.id.llRoot));
        idle();
        assertTrue(position(rv, "Music") >= 0);
        click(row(rv, position(rv, "Music")));
        idle();
        click(row(rv, position(rv, "Device One.mp3")));
        assertTrue(t.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, t.findViewById(R.id.llTime).getVisibility());
    }

    @Test
    public void rangeLoopsAndUseReturnsTheTrimmedFile() throws Exception {
        MelodyTask t = open();
        click(t.findViewById(R.id.btnMelody));
        RecyclerView rv = t.findViewById(R.id.rvMelody);
        idle();
        click(row(rv, 0));
        View bar = t.findViewById(R.id.sbMelodyRange);
        TextView start = t.findViewById(R.id.tvStartTime);
        TextView end = t.findViewById(R.id.tvEndTime);
        assertEquals("00:20", end.getText().toString());
        // Moves the start handle right from the left edge until it reads 00:03, then the end
        // handle left from the right edge until it reads 00:09. That leaves a 6 s range.
        drag(bar, 0, bar.getWidth(), start, "00:03");
        drag(bar, bar.getWidth(), 0, end, "00:09");
        idle();
        // Setting the range moves playback to at least the new start.
        assertTrue(t.mediaPlayer.getCurrentPosition() >= 3000);
        // Over 15 s of looper time, playback must stay inside the range. The upper bound leaves
        // about one 1 s step past the 9 s end before the jump back to the start.
        for (int s = 0; s < 15; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            int pos = t.mediaPlayer.getCurrentPosition();
            assertTrue("position " + pos, pos >= 3000 && pos <= 10100);
        }
        assertTrue(t.mediaPlayer.isPlaying());

        // Use trims the chosen range on another thread, writes TrimAudio.mp3 in videoAssetPath,
        // and returns its path. The result is 9 s minus 3 s, giving 6000 ms, with 150 ms of slack.
        click(row(rv, 0).findViewById(R.id.llUse));
        waitFor(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        File trimmed = new File(shadowOf(t).getResultIntent().getStringExtra("selMelody"));
        assertEquals(new File(CommonUtils.videoAssetPath, "TrimAudio.mp3"), trimmed);
        assertEquals(6000, AppHost.durationMs(trimmed), 150);
    }

    @Test
    public void useWithNothingChosenShowsError() {
        MelodyTask t = open();
        click(t.findViewById(R.id.btnMelody));
        RecyclerView rv = t.findViewById(R.id.rvMelody);
        idle();
        click(row(rv, 0));
        idle();
        View use = row(rv, 0).findViewById(R.id.llUse);
        assertEquals(View.VISIBLE, use.getVisibility());
        // Tapping the device button again shows the list anew. The kept use button is then tapped
        // with nothing chosen.
        click(t.findViewById(R.id.btnMelody));
        click(use);
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.null_melody_error), text(error.getWindow().getDecorView(), android.R.id.message));
        assertFalse(t.isFinishing());
        // The error case writes no trimmed file.
        assertFalse(new File(CommonUtils.videoAssetPath, "TrimAudio.mp3").exists());
    }

    @Test
    public void backReturnsNothing() {
        MelodyTask t = open();
        click(t.findViewById(R.id.ivTaskBack));
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
        assertNull(shadowOf(t).getResultIntent());
    }

    @Test
    public void tabsAndButtonsSwitchLists() throws Exception {
        // Leaves only Songs/Folder Tune, so the Music folder exists but is empty.
        for (String f : new String[]{"Music/Device One.mp3", "Music/Device Two.mp3", "Ringtones/Ring.mp3"}) {
            new File(ext, f).delete();
        }
        MelodyTask t = open();
        RecyclerView online = t.findViewById(R.id.rvOnlineMelody);
        waitFor(() -> online.getChildCount() == 2);
        TabLayout tabs = t.findViewById(R.id.tabLayout);
        // Tab 2 shows the file manager and tab 1 the device list.
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, t.findViewById(R.id.llFileManager).getVisibility());
        assertEquals(View.GONE, online.getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, t.findViewById(R.id.rvMelody).getVisibility());
        click(t.findViewById(R.id.btnOnlineMelody));
        assertEquals(View.VISIBLE, online.getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.rvMelody).getVisibility());
        // The Music folder is empty now: its own message shows in the file manager.
        click(t.findViewById(R.id.btnFileManager));
        RecyclerView files = t.findViewById(R.id.rvFileManager);
        idle();
        click(row(files, position(files, "Music")));
        assertEquals(View.VISIBLE, t.findViewById(R.id.tvNoStorageMelody).getVisibility());
        assertEquals(View.GONE, files.getVisibility());
    }

    @Test
    public void emptyDeviceShowsNoMelodyFound() {
        // Only the ringtone remains, and the device list never shows ringtones, so the list is
        // empty.
        for (String f : new String[]{"Music/Device One.mp3", "Music/Device Two.mp3", "Songs/Folder Tune.mp3"}) {
            new File(ext, f).delete();
        }
        MelodyTask t = open();
        click(t.findViewById(R.id.btnMelody));
        assertEquals(View.GONE, t.findViewById(R.id.rvMelody).getVisibility());
        assertEquals(app.getString(R.string.no_melody_found), text(t.getWindow().getDecorView(), R.id.tvNoData));
    }

    private MelodyTask open() {
        MelodyTask t = Robolectric.buildActivity(MelodyTask.class, new Intent(app, MelodyTask.class)).setup().get();
        idle();
        return t;
    }

    private void watchAd() {
        // Taps the watch button, then advances the main looper 5 s before the caller waits on the
        // result.
        click(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btnWatch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** Drags from x0 towards x1 until the label shows want, as a finger would. */
    private static void drag(View bar, int x0, int x1, TextView label, String want) {
        // All events share one timestamp, which is enough for the bar to read them as one gesture.
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        int step = x1 > x0 ? 1 : -1;
        int x = x0;
        // Moves one pixel at a time and stops at x1 or as soon as the label matches. The handle
        // therefore ends at the first pixel giving the wanted time, whatever the bar's width.
        while (x != x1 && !want.contentEquals(label.getText())) {
            x += step;
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(want, label.getText().toString());
    }

    /** A tap, then the main looper runs as it would before the next one. */
    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static View row(RecyclerView rv, int i) {
        // Returns null for a row that is not laid out, and the lookup of itemView then throws.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Returns -1 when no row carries the name, so row() on that result fails the test.
     */
    private static int position(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (name.equals(text(row(rv, i), R.id.tvMelodyName))) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs only the tasks already due and does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(within(condition));
    }

    /** Lets the looper and the app's threads run for up to 30 s until condition holds. */
    private static boolean within(BooleanSupplier condition) {
        // Up to 600 rounds of 50 ms of looper time and 50 ms of real sleep. The result is returned
        // rather than asserted, so callers can attach their own message.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    private static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        // REPLACE_EXISTING allows the same target to be written again, as happens when a test
        // copies a file that setUp has already placed.
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
