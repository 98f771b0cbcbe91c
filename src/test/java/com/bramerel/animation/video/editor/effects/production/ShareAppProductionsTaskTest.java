/*
 * Tests the share screen opened for one saved video: looping playback, the rating dialog shown
 * only after a save, and the share buttons. The open helper passes the isFromSave flag and the
 * video path as intent extras. A target app in the package manager gets a chooser wrapping a send
 * intent. A missing one gets its market page. Share with more sends to no fixed package.
 */
package com.bramerel.animation.video.editor.effects.production;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.production.ShareAppProductionsTask;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen: loop playback, the rate prompt after a save, and the share targets. */
@RunWith(RobolectricTestRunner.class)
public class ShareAppProductionsTaskTest {
    /**
     * The package name the market link, the file provider authority and the shared text are
     * checked against.
     */
    private static final String PKG = "com.bramerel.animation.video.editor.effects";
    private File video;

    @Before
    public void setUp() throws Exception {
        AppHost.enableClicks();
        // A fresh output directory with one video in it, made before each test.
        video = Videos.video(new File(Videos.freshOutputDir(), "Video20240101_100000.mp4"));
    }

    private ShareAppProductionsTask open(boolean fromSave) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAppProductionsTask.class)
                .putExtra("isFromSave", fromSave).putExtra("savedVidPath", video.getAbsolutePath());
        return Robolectric.buildActivity(ShareAppProductionsTask.class, intent).setup().get();
    }

    @Test
    public void playsTheVideoInALoopAndAsksForARatingAfterASave() throws Exception {
        ShareAppProductionsTask task = open(true);
        Player player = ((PlayerView) task.findViewById(R.id.videoView)).getPlayer();
        assertEquals(Player.REPEAT_MODE_ALL, player.getRepeatMode());
        assertTrue(player.getPlayWhenReady());
        assertTrue(Videos.idleUntil(() -> player.getDuration() > 0));
        // getDuration is in milliseconds; the loaded video must come out at 1000 ms give or take
        // 100.
        assertEquals(1000, player.getDuration(), 100);

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btnRateUs).performClick();
        assertFalse(rate.isShowing());
        // Rate us closes the dialog and opens the app's market page.
        assertEquals(Uri.parse("market://details?id=" + PKG), shadowOf(task).getNextStartedActivity().getData());
    }

    @Test
    public void laterClosesTheRatePromptAndAnOpenedCreationGetsNone() {
        open(true);
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnCancel).performClick();
        assertFalse(rate.isShowing());

        // Clears the recorded dialog, so a null from the second opening proves that screen showed
        // none.
        ShadowDialog.reset();
        open(false);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharesToAnInstalledAppOrOpensTheStorePageOfAMissingOne() {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Adding the package makes the shadow package manager report it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        ShareAppProductionsTask task = open(false);

        task.findViewById(R.id.shareOnWp).performClick();
        Intent chooser = shadowOf(task).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video is shared as a content Uri under the app's provider authority.
        assertEquals("content", stream.getScheme());
        assertEquals(PKG + ".provider", stream.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + PKG));

        // Drains the main looper, which re-arms the click debounce described in SplashTaskTest,
        // before the second tap.
        shadowOf(Looper.getMainLooper()).idle();
        task.findViewById(R.id.shareOnInsta).performClick();
        // Instagram was never installed, so its button opens the market page for that package.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(task).getNextStartedActivity().getData());
    }

    @Test
    public void shareWithMoreOffersEveryAppWithTheSubject() {
        ShareAppProductionsTask task = open(false);
        task.findViewById(R.id.shareWithMore).performClick();
        Intent chooser = shadowOf(task).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // No package on the send intent, so the chooser can offer any app that accepts it.
        assertNull(send.getPackage());
        assertEquals(task.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.hasExtra(Intent.EXTRA_STREAM));
    }
}
