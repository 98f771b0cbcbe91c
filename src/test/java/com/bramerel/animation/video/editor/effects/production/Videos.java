package com.bramerel.animation.video.editor.effects.production;

import android.os.Environment;
import android.os.Looper;

import com.bramerel.animation.video.editor.effects.AppHost;
import com.bramerel.animation.video.editor.effects.util.StorageConfig;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the render and productions tests: real files made with ffmpeg, and waiting on the app's threads. */
final class Videos {
    private Videos() {
    }

    /**
     * StorageConfig.outputDir is computed once per class load, and Robolectric gives each test a new external
     * storage: each test sets up the device (AppHost) and points outputDir at its own, as a fresh start of the app
     * would. The app makes that folder itself.
     */
    static File freshOutputDir() throws Exception {
        AppHost.device(null);
        StorageConfig.outputDir = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + "/PhotoAnimatedEffect").getAbsolutePath();
        return new File(StorageConfig.outputDir);
    }

    /** Runs Debian's ffmpeg (quietly) on the arguments and fails the test if it exits non-zero. */
    static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-v";
        cmd[2] = "error";
        cmd[3] = "-y";
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(Arrays.toString(cmd), 0, p.waitFor());
    }

    /** A one-second test-pattern video at path. */
    static File video(File path) throws Exception {
        path.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=160x160:rate=10:duration=1", "-pix_fmt", "yuv420p", path.getAbsolutePath());
        return path;
    }

    /** A still frame of one colour, as a PNG. */
    static File frame(File path, String colour) throws Exception {
        path.getParentFile().mkdirs();
        ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":size=160x160", "-frames:v", "1", path.getAbsolutePath());
        return path;
    }

    /** Runs the main looper until cond holds (background threads get time in between), at most 20 s. */
    static boolean idleUntil(java.util.function.BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** True while some thread is inside the FFmpeg stand-in's exec. */
    static boolean ffmpegRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement el : e.getValue()) {
                if (el.getClassName().equals("Jni.FFmpegCmd")) {
                    return true;
                }
            }
        }
        return false;
    }
}
