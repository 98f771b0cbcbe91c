/*
 * Tests the video picker. VideoGalleryTask lists only the folders that hold videos, and opening
 * one shows its videos with a thumbnail taken from a frame. Tapping a video starts
 * VideoAssembleTask with that video's path. Native graphics mode is on so the frame thumbnails can
 * be produced.
 */
package com.bramerel.animation.video.editor.effects.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.assemble.VideoAssembleTask;
import com.bramerel.animation.video.editor.effects.task.gallery.VideoGalleryTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoGalleryTaskTest {

    @Test
    public void listsVideoFoldersAndTapOpensAssembly() throws Exception {
        Media.install(true);
        VideoGalleryTask task = Robolectric.buildActivity(VideoGalleryTask.class).setup().get();
        RecyclerView dirs = task.findViewById(R.id.rvDirList);
        RecyclerView grid = task.findViewById(R.id.rvPhotoList);
        // Waiting for the second folder row covers both the asynchronous load and the layout that
        // binds it.
        Media.runUntil(() -> dirs.findViewHolderForAdapterPosition(1) != null);
        assertEquals(View.GONE, task.findViewById(R.id.llSelectedView).getVisibility());
        assertEquals("Video Gallery", ((TextView) task.findViewById(R.id.tvTitle)).getText().toString());
        // Only Clips and Movies hold videos, so the photo folders are absent and Movies comes
        // second.
        assertEquals(2, dirs.getAdapter().getItemCount());
        View movies = dirs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Movies", ((TextView) movies.findViewById(R.id.tvDirectoryName)).getText().toString());
        // The count uses the singular for one video.
        assertEquals("1 Video", ((TextView) movies.findViewById(R.id.tvPhotosCount)).getText().toString());

        movies.performClick();
        assertEquals("Movies", ((TextView) task.findViewById(R.id.tvTitle)).getText().toString());
        Media.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // the video's thumbnail is a frame of it
        ImageView thumb = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivSubPhoto);
        // The thumbnail is set later, so the wait polls for a drawable.
        Media.runUntil(() -> thumb.getDrawable() != null);
        assertNotNull(thumb.getDrawable());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(task).getNextStartedActivity();
        assertEquals(VideoAssembleTask.class.getName(), started.getComponent().getClassName());
        // The extra carries the video's absolute path.
        assertEquals(Media.file("Movies/m1.mp4").getAbsolutePath(), started.getStringExtra("videoPath"));
    }
}
