/*
 * Tests the crop screen. Each test opens PhotoCropTask on a photo path and waits for the crop view
 * to be added to its container or for the activity to finish. One test drags the frame and taps
 * Done, and the other checks the error path for an unreadable file. Native graphics mode lets the
 * written JPEG be decoded and its pixels read.
 */
package com.bramerel.animation.video.editor.effects.gallery;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.animation.video.editor.effects.R;
import com.bramerel.animation.video.editor.effects.task.assemble.SinglePhotoAssembleTask;
import com.bramerel.animation.video.editor.effects.task.editor.PhotoCropTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropTaskTest {

    private PhotoCropTask open(File photo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoCropTask.class)
                .putExtra("PhotoPath", photo.getAbsolutePath());
        PhotoCropTask task = Robolectric.buildActivity(PhotoCropTask.class, intent).setup().get();
        // The second condition lets the wait end early when an unreadable photo closes the screen
        // and no crop view ever appears.
        Media.runUntil(() -> ((ViewGroup) task.findViewById(R.id.fragment_container)).getChildCount() > 0 || task.isFinishing());
        return task;
    }

    /**
     * Sends one gesture straight to the view in its own coordinates. It is a down, then a single
     * move 50 ms later, then an up at the target after 100 ms, all sharing one downTime.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void doneWritesTheFramedAreaAndOpensSinglePhotoAssembly() throws Exception {
        Media.install(true);
        PhotoCropTask task = open(Media.file("Holiday/h1.jpg"));
        View crop = ((ViewGroup) task.findViewById(R.id.fragment_container)).getChildAt(0);
        int w = crop.getWidth();
        int h = crop.getHeight();
        // Takes the photo as fitted to the view's width at 240:180 and centred vertically; for w
        // 480 and h 800 that is an image 360 high starting at y 220.
        float imageHeight = w * 180f / 240f;
        float top = (h - imageHeight) / 2f;
        // the frame starts on the whole image: pull its bottom-right corner to the middle, then move it right
        drag(crop, w, top + imageHeight, w / 2f, top + imageHeight / 2f);
        // Grabs the frame at the centre of its new quarter-size area and shifts it right by a
        // quarter of the view width.
        drag(crop, w / 4f, top + imageHeight / 4f, w / 2f, top + imageHeight / 4f);

        Media.click(task.findViewById(R.id.ivDone));
        // Done writes into the app-private imageDir directory and passes this file's URI string
        // on.
        File out = new File(task.getDir("imageDir", Context.MODE_PRIVATE), "CroppedPhoto.jpg");
        Intent started = shadowOf(task).getNextStartedActivity();
        assertEquals(SinglePhotoAssembleTask.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(out).toString(), started.getStringExtra("croppedPhoto"));
        assertTrue(task.isFinishing());
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(out)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // Half the photo in each direction, with two pixels of slack for rounding between view and
        // image coordinates.
        assertEquals(120, cropped.getWidth(), 2);
        assertEquals(90, cropped.getHeight(), 2);
        // the right half of the photo's top half: the background colour, not the left edge
        int pixel = cropped.getPixel(cropped.getWidth() - 3, 3);
        // Takes the red channel of the ARGB pixel, with room for JPEG error.
        assertEquals(0xEF, (pixel >> 16) & 0xff, 12);
    }

    @Test
    public void aPhotoThatCannotBeReadShowsTheErrorAndCloses() throws Exception {
        // No media are copied; the test writes a text file with a .jpg name instead.
        Media.install(false);
        File broken = Media.file("Broken/not-a-photo.jpg");
        broken.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("no image here".getBytes());
        }
        PhotoCropTask task = open(broken);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("could not be decoded"));
        assertTrue(task.isFinishing());
    }
}
