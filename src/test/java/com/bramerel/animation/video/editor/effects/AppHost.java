package com.bramerel.animation.video.editor.effects;

import android.Manifest;
import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

import apiserver.ApiServer;
import butterknife.internal.DebouncingOnClickListener;
import mediastore.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user give the app under Robolectric, for the start command and the tests: the stand-in
 * API server, the media store over a folder of real files, the storage permissions granted at the system prompt,
 * and the real durations of media files (read with ffprobe) for the media player and metadata shadows.
 */
public final class AppHost {
    private AppHost() {
    }

    public static void startServer() {
        ApiServer.ensureStarted();
    }

    public static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * ButterKnife turns bound clicks back on by a message on the main looper; a test that ends before its looper ran
     * leaves them off for the next test, which a device never sees.
     */
    public static void enableClicks() throws ReflectiveOperationException {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Registers the media-store stand-in over the real files under root, and their durations. */
    public static void mediaStore(File root) {
        MediaStoreStandIn.root = root;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        registerMedia(root);
    }

    /** The media player asks ffprobe for any file it is given, as a device would read it. */
    public static void playRealDurations() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File f = fileOf(source);
            return new ShadowMediaPlayer.MediaInfo(f == null ? 0 : durationMs(f), 0);
        });
    }

    /** Gives the metadata reader the real duration of each media file under f (a file or a folder). */
    public static void registerMedia(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                registerMedia(c);
            }
            return;
        }
        int ms = durationMs(f);
        if (ms > 0) {
            ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(
                    RuntimeEnvironment.getApplication(), Uri.fromFile(f)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        }
    }

    private static File fileOf(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String s = String.valueOf(field.get(source));
            if (s.startsWith("file://")) {
                s = Uri.parse(s).getPath();
            }
            File f = new File(s);
            return f.isFile() ? f : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The duration in ms that ffprobe reads, or 0 for a file that is no media. */
    public static int durationMs(File f) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", f.getAbsolutePath()).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return (int) Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
