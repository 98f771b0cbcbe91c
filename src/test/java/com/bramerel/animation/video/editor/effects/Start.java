package com.bramerel.animation.video.editor.effects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.bramerel.animation.video.editor.effects.task.SplashTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app as Android would, under Robolectric. It starts the manifest's
 * launcher activity with the stand-in API server running, the files under the folder of -Dmedia (default
 * target/media) copied to the device's external storage and served by its media store, and the storage permissions
 * granted as the user would at the system prompt, lets the main looper run until the splash has moved on, follows
 * each screen it opens, and writes a PNG of each screen to target/screens/. It asserts nothing: a person runs it and looks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private final File screens = new File(System.getProperty("screens", "target/screens"));

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        AppHost.device(new File(System.getProperty("media", "target/media")));
        screens.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashTask.class).setup().get();
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            Intent next = runUntilNextScreen(activity);
            snapshot(activity, screen + "-" + activity.getClass().getSimpleName());
            if (next == null) {
                break;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            activity = controller.setup().get();
        }
    }

    /** Lets the looper and the app's threads run for up to 15 s, until the activity starts another one. */
    private Intent runUntilNextScreen(Activity activity) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    private void snapshot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            System.out.println("no snapshot of " + name + ": " + e);
        }
    }
}
