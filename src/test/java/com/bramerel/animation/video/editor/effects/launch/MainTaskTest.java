/*
 * Tests the launch screen MainTask: its start, creations, rate and share buttons, and the exit
 * dialog shown on back. It also tests the handling of storage-permission results and how the
 * banner depends on the network. Each test builds a fresh activity with main(), then acts through
 * clicks or direct permission-result calls. What was started is read from the shadow's queue of
 * started intents, so each nextClass or getNextStartedActivity call uses up one entry.
 */
package com.bramerel.animation.video.editor.effects.launch;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.MainTask;
import com.bramerel.animation.video.editor.effects.task.PickEditOptionTask;
import com.bramerel.animation.video.editor.effects.task.production.AppProductionsListTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTaskTest {
    /**
     * Order matches the grant arrays passed to onRequestPermissionsResult below.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private MainTask main() {
        return Robolectric.buildActivity(MainTask.class).setup().get();
    }

    /**
     * Throws a NullPointerException when nothing was started.
     */
    private String nextClass(MainTask main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startOpensPickScreenWithPermission() {
        // Storage is granted before the activity is built, so Start goes on without a permission
        // request.
        AppHost.grantStorage();
        MainTask main = main();
        SplashTaskTest.click(main.findViewById(R.id.llStart));
        assertEquals(PickEditOptionTask.class.getName(), nextClass(main));
    }

    @Test
    public void creationAsksPermissionThenOpensProductions() {
        MainTask main = main();
        SplashTaskTest.click(main.findViewById(R.id.llCreation));
        // Without the grant, Creations asks for storage with request code 0x21; the answer is then
        // delivered by hand with that code and two PERMISSION_GRANTED values.
        assertEquals(0x21, shadowOf(main).getLastRequestedPermission().requestCode);
        AppHost.grantStorage();
        main.onRequestPermissionsResult(0x21, STORAGE, new int[]{0, 0});
        assertEquals(AppProductionsListTask.class.getName(), nextClass(main));
    }

    @Test
    public void rateFallsBackToWebWhenNoStoreApp() {
        // With activity checks on, starting an intent that nothing resolves throws. Only the web
        // intent is given a resolver, so the rate button has to fall back to the web address.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + app.getPackageName()));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        MainTask main = main();
        SplashTaskTest.click(main.findViewById(R.id.llRate));
        assertEquals(web.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void rateOpensMarket() {
        MainTask main = main();
        SplashTaskTest.click(main.findViewById(R.id.llRate));
        Intent market = shadowOf(main).getNextStartedActivity();
        // Without activity checks, the first intent, on the market scheme, is started as is, with
        // the flags asserted below.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertEquals(0x48080000, market.getFlags());
    }

    @Test
    public void shareOpensChooserWithTextAndLink() {
        MainTask main = main();
        SplashTaskTest.click(main.findViewById(R.id.llShare));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The send intent travels inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Make animated videos from your photos with this app: https://play.google.com/store/apps/details?id="
                + app.getPackageName(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backShowsExitDialogWithItsThreeButtons() {
        MainTask main = main();
        // Each back press shows the exit dialog anew, so the three buttons are tried on three
        // separate dialogs.
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The native-ad slot stays empty: the ads stand-in delivers no ad.
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.flNativeAd)).getChildCount());
        SplashTaskTest.click(dialog.findViewById(R.id.btnCancel));
        // Cancel only dismisses; the activity keeps running.
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        SplashTaskTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUs));
        // Rate Us in the dialog starts the same market intent as the rate button.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        SplashTaskTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.btnExit));
        assertTrue(main.isFinishing());
    }

    @Test
    public void deniedWithRationaleAsksAgain() {
        MainTask main = main();
        for (String p : STORAGE) {
            // With a rationale due for both permissions, the denial leads to a dialog whose
            // negative button asks again.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, true);
        }
        // Two PERMISSION_DENIED values under request code 0x11.
        main.onRequestPermissionsResult(0x11, STORAGE, new int[]{-1, -1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permissions Required", shadowOf(dialog).getTitle().toString());
        // The negative button re-requests the permissions with the same code 0x11.
        SplashTaskTest.click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0x11, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedForeverOpensAppSettings() {
        MainTask main = main();
        // Without a rationale, the same denial makes the dialog's negative button open the app's
        // settings page instead.
        main.onRequestPermissionsResult(0x11, STORAGE, new int[]{-1, -1});
        SplashTaskTest.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data URI names this app's package.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void bannerHiddenWhenOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The device starts with an active network, so the banner shows.
        assertEquals(View.VISIBLE, main().findViewById(R.id.adView).getVisibility());
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // A new activity built and set up while no network is active hides the banner.
            assertEquals(View.GONE, main().findViewById(R.id.adView).getVisibility());
        } finally {
            // Restores the saved network info even when the assertion fails.
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }
}
