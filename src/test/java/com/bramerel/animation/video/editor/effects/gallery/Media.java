package com.bramerel.animation.video.editor.effects.gallery;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.bramerel.animation.video.editor.effects.AppHost;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's media for these tests: the folders under src/test/resources/media, copied by AppHost (newest
 * first: Holiday h2, h1; Camera c1, c2, c3, anim.gif; Clips k1; Movies m1), served by the media-store stand-in.
 */
final class Media {
    static final String[] ORDER = {"Holiday/h2.jpg", "Holiday/h1.jpg", "Camera/c1.jpg", "Camera/c2.jpg",
            "Camera/c3.png", "Camera/anim.gif", "Clips/k1.mp4", "Movies/m1.mp4"};

    private Media() {
    }

    static File install(boolean withFiles) throws Exception {
        File root = AppHost.device(withFiles ? new File(Media.class.getResource("/media").toURI()) : null);
        long time = 1_700_000_000_000L;
        for (String name : ORDER) {
            new File(root, name).setLastModified(time -= 60_000);
        }
        return root;
    }

    static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Clicks as a user would: the click, then what it posted (ButterKnife's debounce re-enables itself so). */
    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and lets the app's threads work) until done says so, for up to 10 s. */
    static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
