/*
 * Tests the effects store against a local API server that AppHost starts. serve writes an
 * operations.json into a cache folder and points the apiserver.root property at it, and tearDown
 * clears the property, so tests that never call serve get the server's default listing. Each test
 * builds fresh activities with open and then polls with waitFor. The looper runs and real time
 * passes in between, so network and download threads can finish. The tests cover the filtered list
 * with its ad slots, thumbnails after a fast scroll, empty, unreadable, failed and offline loads,
 * unlocking and unpacking an effect, broken downloads, and back.
 */
package com.bramerel.animation.video.editor.effects.task.addition;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.api.ApiClient;
import com.bramerel.animation.video.editor.effects.api.ApiService;
import com.bramerel.animation.video.editor.effects.model.store.StoreItem;
import com.bramerel.animation.video.editor.effects.util.CommonUtils;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The effects store, opened for a result as the assemble screens open it ("more" button). */
@RunWith(RobolectricTestRunner.class)
public class AllOperationTaskTest {
    private Context app;
    private File server;

    @Before
    public void setUp() throws Exception {
        AppHost.enableClicks();
        app = RuntimeEnvironment.getApplication();
        AppHost.startServer();
        // The working paths as PickEditOptionTask sets them.
        CommonUtils.operationPath = new File(app.getFilesDir(), "operation").getPath();
        CommonUtils.operationZipPath = new File(app.getFilesDir(), "operation.zip").getPath();
        // This folder is only served once serve has set apiserver.root to it.
        server = new File(app.getCacheDir(), "server");
    }

    @After
    public void tearDown() {
        System.clearProperty("apiserver.root");
    }

    @Test
    public void listsServerEffectsNotOnDiskWithAdSlotAfterFour() throws Exception {
        // The default listing includes hearts. With a hearts folder already on disk, only snow and
        // stars remain.
        new File(CommonUtils.operationPath, "hearts").mkdirs();
        AllOperationTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvAllOperationList);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(View.VISIBLE, rv.getVisibility());
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("snow", t.operationList.get(0).name);
        assertEquals("stars", t.operationList.get(1).name);
        // Waits for the first row's thumbnail to load and become visible.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivOperation).getVisibility() == View.VISIBLE);

        StringBuilder items = new StringBuilder();
        // Builds nine effects, fx1 to fx9, with types 1 to 9. All share one zip URL and have an
        // empty thumbnail.
        for (int i = 1; i <= 9; i++) {
            items.append(i > 1 ? "," : "").append("{\"name\":\"fx").append(i).append("\",\"type\":").append(i)
                    .append(",\"url\":\"{base}files/operations/fx.zip\",\"thumbnail\":\"\"}");
        }
        serve("{\"success\":true,\"items\":[" + items + "]}");
        AllOperationTask many = open();
        RecyclerView grid = many.findViewById(R.id.rvAllOperationList);
        waitFor(() -> grid.getAdapter() != null);
        // Scrolling makes the row at position 4 laid out, so its holder can be read.
        grid.scrollToPosition(4);
        waitFor(() -> grid.findViewHolderForAdapterPosition(4) != null);
        // 9 effects and an ad slot after every four: positions 4 and 9.
        assertEquals(11, grid.getAdapter().getItemCount());
        assertTrue(many.operationList.get(4).nativeAd != null && many.operationList.get(9).nativeAd != null);
        // Each effect after an ad shifts down by one, so fx5 sits at index 5.
        assertEquals("fx5", many.operationList.get(5).name);
        View ad = grid.findViewHolderForAdapterPosition(4).itemView;
        // The ad row spans every column of the staggered grid.
        assertTrue(((StaggeredGridLayoutManager.LayoutParams) ad.getLayoutParams()).isFullSpan());
        // The ad row's root view is ad_view itself.
        assertEquals(ad, ad.findViewById(R.id.ad_view));
    }

    @Test
    public void scrolledRowsShowOnlyTheirOwnThumbnail() throws Exception {
        // Only effects 5-12 have a thumbnail; the rows of the others keep it hidden.
        FileUtils.copyFile(new File("stubs/apiserver/operations/snow/thumb.jpg"), new File(server, "operations/fx/thumb.jpg"));
        // Builds twenty effects. Only fx5 to fx12 get a thumbnail URL, and all of them point at
        // the same copied image.
        StringBuilder items = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            items.append(i > 1 ? "," : "").append("{\"name\":\"fx").append(i).append("\",\"type\":").append(i)
                    .append(",\"url\":\"{base}files/operations/fx.zip\",\"thumbnail\":\"")
                    .append(i >= 5 && i <= 12 ? "{base}files/operations/fx/thumb.jpg" : "").append("\"}");
        }
        serve("{\"success\":true,\"items\":[" + items + "]}");
        AllOperationTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvAllOperationList);
        waitFor(() -> rv.getChildCount() > 0);
        // A fast fling past the rows with thumbnails to the end, before their thumbnails have come back.
        rv.scrollBy(0, rv.getHeight());
        rv.scrollBy(0, 100000);
        // About 2 s of looper time and 2 s of real time, so the thumbnail loads that started for
        // the scrolled-past rows can complete.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(rv.findViewHolderForAdapterPosition(rv.getAdapter().getItemCount() - 1) != null);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            StoreItem item = t.operationList.get(rv.getChildAdapterPosition(r));
            // Only rows that are effects and have no thumbnail are checked. A recycled holder that
            // earlier showed a thumbnail must leave it hidden (INVISIBLE) here.
            if (item.nativeAd == null && item.thumbnail.isEmpty()) {
                assertEquals(item.name, View.INVISIBLE, r.findViewById(R.id.ivOperation).getVisibility());
            }
        }
    }

    @Test
    public void emptyOrUnreadableListOrFailedCallOrOffline() throws Exception {
        // An empty list and a body that is not JSON both give the same "no effects" message.
        serve("{\"success\":true,\"items\":[]}");
        assertEquals(app.getString(R.string.no_operation_avail), noDataOf(open()));
        serve("not json");
        assertEquals(app.getString(R.string.no_operation_avail), noDataOf(open()));

        // Swaps the static service in ApiClient by reflection. The finally block restores it, so
        // the next open and later tests use the real one.
        Field field = ApiClient.class.getDeclaredField("service");
        field.setAccessible(true);
        Object real = field.get(null);
        // Nothing listens on port 9: the call itself fails.
        field.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:9/").build().create(ApiService.class));
        try {
            assertEquals(app.getString(R.string.went_wrong), noDataOf(open()));
        } finally {
            field.set(null, real);
        }

        // With no active network, the store shows the offline message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.no_internet), noDataOf(open()));
    }

    @Test
    public void unlockDownloadsUnpacksAndReturnsTheEffect() throws Exception {
        AllOperationTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvAllOperationList);
        // The default listing with nothing on disk gives three rows. Row 1 is the effect that
        // comes back as "hearts".
        waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.llDownload).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.premium_operation), ((TextView) premium.findViewById(R.id.tvTitle)).getText().toString());
        premium.findViewById(R.id.btnWatch).performClick();
        // No rewarded ad loads: after its 4 s wait the manager lets the download go on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(t::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals("hearts", shadowOf(t).getResultIntent().getStringExtra("OperationName"));
        // The zip is unpacked into a folder named after the effect and then deleted.
        File dir = new File(CommonUtils.operationPath, "hearts");
        assertTrue(new File(dir, "thumb.jpg").isFile());
        assertTrue(new File(dir, "hearts.gif").length() > 0);
        assertEquals(6, new File(dir, "png_12").list().length);
        assertFalse(new File(CommonUtils.operationZipPath).exists());
        // Reads the server's private static downloads map. The test waits on it, because the
        // server may record the download after the screen has finished.
        Field counts = apiserver.ApiServer.class.getDeclaredField("downloads");
        counts.setAccessible(true);
        waitFor(() -> {
            try {
                return ((Map<?, ?>) counts.get(null)).containsKey("102");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void damagedZipOrMissingFileGivesDownloadFailed() throws Exception {
        File ops = new File(server, "operations");
        ops.mkdirs();
        // The file begins with the zip local-file signature but cannot be unpacked.
        Files.write(new File(ops, "broken.zip").toPath(), "PK\3\4 not really a zip".getBytes("UTF-8"));
        serve("{\"success\":true,\"items\":["
                + "{\"name\":\"broken\",\"type\":7,\"url\":\"{base}files/operations/broken.zip\",\"thumbnail\":\"\"},"
                + "{\"name\":\"gone\",\"type\":8,\"url\":\"{base}files/operations/nothing.zip\",\"thumbnail\":\"\"}]}");
        AllOperationTask t = open();
        RecyclerView rv = t.findViewById(R.id.rvAllOperationList);
        waitFor(() -> rv.getChildCount() == 2);
        for (int row = 0; row < 2; row++) {
            // Clears earlier toasts, so each row's wait reads its own "download failed" toast.
            ShadowToast.reset();
            rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.llDownload).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnWatch).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            waitFor(() -> app.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(t.isFinishing());
            // Neither failure leaves a zip or finishes the screen.
            assertFalse(new File(CommonUtils.operationZipPath).exists());
        }
        // A zip that fails to unpack leaves no effect folder behind.
        assertFalse(new File(CommonUtils.operationPath, "broken").exists());
        assertNull(shadowOf(t).getResultIntent());
    }

    @Test
    public void backReturnsCanceled() {
        AllOperationTask t = open();
        t.findViewById(R.id.ivTaskBack).performClick();
        assertTrue(t.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
        assertNull(shadowOf(t).getResultIntent());
    }

    private void serve(String operationsJson) throws Exception {
        server.mkdirs();
        Files.write(new File(server, "operations.json").toPath(), operationsJson.getBytes("UTF-8"));
        System.setProperty("apiserver.root", server.getPath());
    }

    /**
     * Waits until the latest dialog is gone or hidden, so the load has ended. It then checks that
     * the message shows in place of the list and returns the message text.
     */
    private String noDataOf(AllOperationTask t) {
        TextView noData = t.findViewById(R.id.tvNoData);
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, noData.getVisibility());
        assertEquals(View.GONE, t.findViewById(R.id.rvAllOperationList).getVisibility());
        return noData.getText().toString();
    }

    private AllOperationTask open() {
        // Idling once runs the startup work that the screen posted to the main looper.
        AllOperationTask t = Robolectric.buildActivity(AllOperationTask.class, new Intent(app, AllOperationTask.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return t;
    }

    /**
     * Up to 300 rounds, each with 50 ms of looper time and 50 ms of real sleep, then asserts the
     * condition. A timeout fails the test here.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
