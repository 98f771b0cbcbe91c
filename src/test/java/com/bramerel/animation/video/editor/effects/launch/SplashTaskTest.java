/*
 * Tests the launch screen against a local API server that serves update.json from a temporary root
 * written fresh in each test. It covers the normal, move, force and skip update types, a false
 * status, a missing file, no network and a referral broadcast. setUp points the apiserver.root
 * property at the root before calling AppHost.startServer, and gives the device an ANDROID_ID. The
 * await helper polls by advancing the main looper and sleeping, so the screen's network work can
 * finish off the main thread. The package-visible click and await helpers are also used by
 * PickEditOptionTaskTest.
 */
package com.bramerel.animation.video.editor.effects.launch;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.crypto.Decode;
import com.bramerel.animation.video.editor.effects.task.MainTask;
import com.bramerel.animation.video.editor.effects.task.SplashTask;
import com.bramerel.animation.video.editor.effects.util.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch screen against the stand-in API server, with update.json written per test. */
@RunWith(RobolectricTestRunner.class)
public class SplashTaskTest {
    /**
     * A new temporary directory for each test, so one test's update.json is never served to the
     * next.
     */
    private File root;
    private Context app;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("api").toFile();
        // Set before the server starts, so it reads this test's root.
        System.setProperty("apiserver.root", root.getPath());
        AppHost.startServer();
        app = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @After
    public void tearDown() {
        // Cleared so later test classes do not inherit this root.
        System.clearProperty("apiserver.root");
    }

    private void update(String type, String versionCode, String skipText) throws Exception {
        // Only type, versionCode and skipText vary; the name, description and download text stay
        // fixed so tests can assert on them. Values are inserted unescaped, so they must not
        // contain quotes.
        Files.write(new File(root, "update.json").toPath(), ("{\"status\":true,\"type\":\"" + type
                + "\",\"versionCode\":\"" + versionCode + "\",\"appName\":\"New App\",\"description\":\"Fixes\","
                + "\"downloadText\":\"Get it\",\"skipText\":\"" + skipText + "\",\"url\":\"https://example.org/app\"}").getBytes());
    }

    /**
     * Makes seconds times 20 passes, each advancing looper time by 100 ms and sleeping 50 ms of
     * real time. With 15 that is 300 passes, 30 s of looper time and about 15 s of sleep. It
     * returns false on timeout instead of throwing, so assertFalse(await(...)) checks that
     * something never happens.
     */
    static boolean await(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** ButterKnife's click debounce is re-armed by a posted runnable, so the looper runs after each click. */
    static void click(View v) {
        try {
            v.performClick();
        } finally {
            // Runs in finally, so the looper is drained even when the click throws.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean startedMain(ShadowActivity s) {
        // peek leaves the intent in place for later checks; null when nothing has been started.
        Intent next = s.peekNextStartedActivity();
        return next != null && MainTask.class.getName().equals(next.getComponent().getClassName());
    }

    private String storedToken() throws Exception {
        String enc = PrefManager.getPref(app, PrefManager.TOKEN_KEY);
        // An empty preference means no token was stored; anything else is decoded with Decode
        // before comparing.
        return enc.isEmpty() ? "" : new String(new Decode().decrypt(enc));
    }

    @Test
    public void normalFetchesTokenAndOpensMainAfterTwoSeconds() throws Exception {
        update("normal", "1", "");
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        // The screen waits before opening MainTask, so polling advances the looper instead of
        // checking once.
        assertTrue(await(() -> startedMain(shadowOf(splash)), 15));
        assertTrue(splash.isFinishing());
        // Thirty-six characters of lowercase hex digits and hyphens, the shape of a UUID string.
        assertTrue(storedToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void moveShowsOnlyDownloadAndStays() throws Exception {
        update("move", "1", "Later");
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        View panel = splash.findViewById(R.id.llUpdate);
        assertTrue(await(() -> panel.getVisibility() == View.VISIBLE, 15));
        // The move type shows the update panel with no skip button and hides the splash panel.
        assertEquals(View.GONE, splash.findViewById(R.id.btnSkip).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.llSplash).getVisibility());
        assertEquals("New App", ((android.widget.TextView) splash.findViewById(R.id.tvUpdAppname)).getText().toString());
        assertEquals("Fixes", ((android.widget.TextView) splash.findViewById(R.id.tvUpdDesc)).getText().toString());
        // Four seconds of polling with nothing started shows the screen stays on the update panel.
        assertFalse(await(() -> shadowOf(splash).peekNextStartedActivity() != null, 4));
    }

    @Test
    public void forceWithNewerVersionOffersDownloadAndSkip() throws Exception {
        update("force", "99", "Later");
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        View skip = splash.findViewById(R.id.btnSkip);
        assertTrue(await(() -> skip.getVisibility() == View.VISIBLE, 15));
        // The skip and download buttons take their labels from the skipText and downloadText
        // fields.
        assertEquals("Later", ((android.widget.TextView) skip).getText().toString());
        assertEquals("Get it", ((android.widget.TextView) splash.findViewById(R.id.btnDownload)).getText().toString());
        click(splash.findViewById(R.id.btnDownload));
        // Download starts ACTION_VIEW on the JSON url and leaves the screen open, so skip can
        // still be tapped.
        Intent view = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
        click(skip);
        assertTrue(await(() -> startedMain(shadowOf(splash)), 15));
        // Skipping still fetches and stores a token before MainTask opens.
        assertTrue(storedToken().matches("[0-9a-f-]{36}"));
    }

    @Test
    public void forceWithoutSkipTextKeepsTheUpdatePanel() throws Exception {
        // The JSON has no skipText field, unlike the update helper's output.
        Files.write(new File(root, "update.json").toPath(), "{\"status\":true,\"type\":\"force\",\"versionCode\":\"99\"}".getBytes());
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        View panel = splash.findViewById(R.id.llUpdate);
        assertTrue(await(() -> panel.getVisibility() == View.VISIBLE, 15));
        // Without a skip text the skip button stays hidden, so nothing leaves the panel.
        assertEquals(View.GONE, splash.findViewById(R.id.btnSkip).getVisibility());
        assertFalse(await(() -> shadowOf(splash).peekNextStartedActivity() != null, 4));
    }

    @Test
    public void skipWithInstalledVersionGoesOn() throws Exception {
        update("skip", "1", "Later");
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        assertTrue(await(() -> startedMain(shadowOf(splash)), 15));
        // The skip type with versionCode 1 goes on to MainTask without ever showing the update
        // panel.
        assertEquals(View.GONE, splash.findViewById(R.id.llUpdate).getVisibility());
    }

    @Test
    public void statusFalseGoesOnWithoutToken() throws Exception {
        // A false status goes on to MainTask without storing a token, whatever the type says.
        Files.write(new File(root, "update.json").toPath(), "{\"status\":false,\"type\":\"move\"}".getBytes());
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        assertTrue(await(() -> startedMain(shadowOf(splash)), 15));
        assertEquals("", storedToken());
    }

    @Test
    public void failedCallGoesOn() throws Exception {
        // No update.json: the server answers 404.
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        assertTrue(await(() -> startedMain(shadowOf(splash)), 15));
        assertEquals("", storedToken());
    }

    @Test
    public void offlineGoesOnAtOnce() throws Exception {
        update("move", "1", "");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved and restored in finally, so later tests still see a
        // connection.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
            // Nothing starts during setup; only after 2000 ms of looper time is MainTask started,
            // without any server call.
            assertNull(shadowOf(splash).peekNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertTrue(startedMain(shadowOf(splash)));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void referralBroadcastIsStoredAndTokenStillFetched() throws Exception {
        update("force", "99", "Later");
        SplashTask splash = Robolectric.buildActivity(SplashTask.class).setup().get();
        // The broadcast uses action and extra both named referral and is limited to the app's own
        // package.
        splash.sendBroadcast(new Intent("referral").setPackage(app.getPackageName()).putExtra("referral", "friend42"));
        View skip = splash.findViewById(R.id.btnSkip);
        assertTrue(await(() -> skip.getVisibility() == View.VISIBLE, 15));
        // Waiting for the update panel also gives the receiver time to store the referral value.
        assertEquals("friend42", PrefManager.getPref(app, PrefManager.REFERRAL_KEY));
        click(skip);
        assertTrue(await(() -> startedMain(shadowOf(splash)), 15));
        assertTrue(storedToken().matches("[0-9a-f-]{36}"));
    }
}
