/*
 * Tests the saved-videos screen: a two-column grid of the non-empty files in the output directory,
 * or an empty message when there are none. Tapping a card opens the share screen; deleting asks
 * for confirmation first. The open helper waits until the listing has finished, then measures and
 * lays out the RecyclerView by hand so view holders exist for card lookups. Thumbnails load
 * asynchronously, so the asserts on them poll through Videos.idleUntil. One test binds a single
 * holder to two videos to check that a late thumbnail load cannot overwrite a newer binding.
 */
package com.bramerel.animation.video.editor.effects.production;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.adapters.ProductionsAdapter;
import com.bramerel.animation.video.editor.effects.task.production.AppProductionsListTask;
import com.bramerel.animation.video.editor.effects.task.production.ShareAppProductionsTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My creations: the saved videos in a grid, opened or deleted from there. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppProductionsListTaskTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        AppHost.enableClicks();
        // Each test gets its own emptied output directory from Videos, so earlier files never show
        // up in the grid.
        dir = Videos.freshOutputDir();
    }

    private AppProductionsListTask open() throws InterruptedException {
        AppProductionsListTask task = Robolectric.buildActivity(AppProductionsListTask.class).setup().get();
        RecyclerView rv = task.findViewById(R.id.rvProductionsList);
        View empty = task.findViewById(R.id.tvNoProductions);
        // Listing finishes asynchronously and ends with either the adapter set or the empty
        // message shown, so either condition ends the wait.
        assertTrue(Videos.idleUntil(() -> rv.getAdapter() != null || empty.getVisibility() == View.VISIBLE));
        // Robolectric does not lay out on its own; without this explicit 640 by 960 pass no view
        // holders are created.
        rv.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 640, 960);
        return task;
    }

    private static View card(AppProductionsListTask task, int position) {
        RecyclerView rv = task.findViewById(R.id.rvProductionsList);
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder,
        // which makes this throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheNonEmptyVideosInTwoColumns() throws Exception {
        Videos.video(new File(dir, "Video20240101_100000.mp4"));
        // A zero-length file next to the real video is left out, which is why the adapter holds
        // one item.
        new File(dir, "Video20240101_110000.mp4").createNewFile();
        AppProductionsListTask task = open();

        RecyclerView rv = task.findViewById(R.id.rvProductionsList);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Video20240101_100000.mp4", ((TextView) card(task, 0).findViewById(R.id.tvVidName)).getText().toString());
        assertEquals(View.GONE, task.findViewById(R.id.tvNoProductions).getVisibility());
        // the card shows a frame of the video in place of the loader
        ImageView thumb = card(task, 0).findViewById(R.id.ivVidThumb);
        // The thumbnail stays hidden until the frame load finishes off the main thread.
        assertTrue(Videos.idleUntil(() -> thumb.getVisibility() == View.VISIBLE));
        assertNotNull(thumb.getDrawable());
    }

    @Test
    public void aRecycledCardShowsOnlyTheThumbnailOfItsOwnVideo() throws Exception {
        List<File> videos = new ArrayList<>();
        for (String colour : new String[]{"red", "blue"}) {
            // The clips go in the parent directory, so the screen's own listing does not include
            // them.
            videos.add(new File(dir.getParentFile(), colour + ".mp4"));
            // ffmpeg's lavfi source makes a one-second, 160 by 160 clip in a single solid colour.
            Videos.ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":size=160x160:rate=10:duration=1",
                    "-pix_fmt", "yuv420p", videos.get(videos.size() - 1).getAbsolutePath());
        }
        AppProductionsListTask task = open();
        // The adapter is built directly over the two clips, so the holder can be bound to either
        // one without scrolling.
        ProductionsAdapter adapter = new ProductionsAdapter(task, videos, null);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(task.findViewById(R.id.rvProductionsList), 0);
        ImageView thumb = holder.itemView.findViewById(R.id.ivVidThumb);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(Videos.idleUntil(() -> thumb.getVisibility() == View.VISIBLE));
        // the row is rebound to the blue video and, before that load ends, back to the red one
        adapter.onBindViewHolder(holder, 1);
        adapter.onBindViewHolder(holder, 0);
        // About 2 s of real sleep in 40 passes, with looper time advanced between them, lets both
        // thumbnail loads finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(50);
        }
        // (80, 80) is the centre of a 160 by 160 frame. Red above 128 and blue below 128 mean the
        // red clip's frame stayed, and the hex colour is the failure message.
        int centre = ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(80, 80);
        assertTrue(Integer.toHexString(centre), Color.red(centre) > 128 && Color.blue(centre) < 128);
    }

    @Test
    public void withNoVideosShowsTheEmptyMessage() throws Exception {
        AppProductionsListTask task = open();
        assertEquals(View.VISIBLE, task.findViewById(R.id.tvNoProductions).getVisibility());
        assertEquals(View.GONE, task.findViewById(R.id.rvProductionsList).getVisibility());
    }

    @Test
    public void tappingACreationOpensTheShareScreen() throws Exception {
        File video = Videos.video(new File(dir, "Video20240101_100000.mp4"));
        AppProductionsListTask task = open();
        card(task, 0).performClick();

        Intent share = shadowOf(task).getNextStartedActivity();
        assertEquals(ShareAppProductionsTask.class.getName(), share.getComponent().getClassName());
        // The default is true, so false proves the extra was set to false for an opened creation.
        assertFalse(share.getBooleanExtra("isFromSave", true));
        assertEquals(video.getAbsolutePath(), share.getStringExtra("savedVidPath"));
    }

    @Test
    public void deletingAfterConfirmRemovesTheFileAndTheCard() throws Exception {
        File video = Videos.video(new File(dir, "Video20240101_100000.mp4"));
        AppProductionsListTask task = open();
        card(task, 0).findViewById(R.id.ivDelete).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(task.getString(R.string.confirm_delete_msg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the positive button posted, so the file removal and the switch to the empty
        // message finish first.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        assertEquals(View.VISIBLE, task.findViewById(R.id.tvNoProductions).getVisibility());
    }
}
