package com.bramerel.animation.video.editor.effects;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.Map;

import apiserver.ApiServer;
import butterknife.internal.DebouncingOnClickListener;
import mediastore.MediaStoreStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user give the app under Robolectric, for the start command and the tests: the stand-in
 * API server, the media store over the device's files, the storage permissions granted at the system prompt, the
 * real durations of media files (read with ffprobe) for the media player, and for the metadata reader (MediaReader,
 * registered in robolectric.properties) the durations, sizes and frames that ffprobe and ffmpeg read from the files.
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

    /**
     * The device as the start and the tests set it up: the storage permissions granted, the DCIM folder that a device
     * has, the files under media (if any) copied to the external storage, where a device keeps them, and the media
     * store serving the external storage. Returns the external storage folder.
     */
    public static File device(File media) throws IOException, ReflectiveOperationException {
        // Robolectric's native graphics set up their JNI class table here on the test thread, before the app's
        // workers draw: set up first on a worker, it can abort the JVM.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        grantStorage();
        playRealDurations();
        File storage = Environment.getExternalStorageDirectory();
        new File(storage, Environment.DIRECTORY_DCIM).mkdirs();
        if (media != null && media.isDirectory()) {
            FileUtils.copyDirectory(media, storage);
        }
        // FileProvider keeps the roots it found in a static cache, and each test has a new external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        mediaStore(storage);
        return storage;
    }

    /** Registers the media-store stand-in over the real files under root. */
    public static void mediaStore(File root) {
        MediaStoreStandIn.root = root;
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
    }

    /** The media player asks ffprobe for any file it is given, as a device would read it. */
    public static void playRealDurations() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            File f = fileOf(source);
            return new ShadowMediaPlayer.MediaInfo(f == null ? 0 : durationMs(f), 0);
        });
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
            return (int) Math.round(Double.parseDouble(probe(f, "format=duration")) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The value of the entry ("format=duration", or "stream=width" of the video) that ffprobe reads from f, or null. */
    private static String probe(File f, String entry) {
        try {
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                    "-of", "default=nw=1:nk=1", f.getAbsolutePath()).redirectErrorStream(true).start();
            String line = new BufferedReader(new InputStreamReader(p.getInputStream())).readLine();
            p.waitFor();
            return p.exitValue() == 0 && line != null && !line.trim().isEmpty() ? line.trim() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The device's metadata reader: what no test gave Robolectric's shadow it reads from the file itself, the
     * duration and video size with ffprobe and a frame with ffmpeg, for any video, the app's own among them. A file
     * descriptor stands for the file it was opened on.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class MediaReader extends ShadowMediaMetadataRetriever {
        private File file;

        @Implementation
        protected void setDataSource(String path) {
            super.setDataSource(path);
            file = new File(path);
        }

        /** The file that the descriptor was opened on (a RandomAccessFile or FileInputStream, which keeps its path). */
        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
            try {
                Field parent = FileDescriptor.class.getDeclaredField("parent");
                parent.setAccessible(true);
                Object stream = parent.get(fd);
                Field path = stream.getClass().getDeclaredField("path");
                path.setAccessible(true);
                setDataSource((String) path.get(stream));
            } catch (ReflectiveOperationException | RuntimeException e) {
                super.setDataSource(fd, offset, length);
            }
        }

        @Implementation
        protected String extractMetadata(int key) {
            String value = super.extractMetadata(key);
            if (value != null || file == null) {
                return value;
            }
            int ms = key == MediaMetadataRetriever.METADATA_KEY_DURATION ? durationMs(file) : 0;
            return ms > 0 ? String.valueOf(ms) : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                    ? probe(file, "stream=width") : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                    ? probe(file, "stream=height") : null;
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            if (frame != null || file == null) {
                return frame;
            }
            try {
                Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6),
                        "-i", file.getAbsolutePath(), "-frames:v", "1", "-f", "image2pipe", "-c:v", "png", "-").start();
                byte[] png = IOUtils.toByteArray(p.getInputStream());
                p.waitFor();
                return png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
            } catch (IOException | InterruptedException e) {
                return null;
            }
        }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
            return getFrameAtTime(timeUs, option);
        }

        /** The frame scaled to fit within width x height, as a device's reader gives it. */
        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height) {
            Bitmap frame = getFrameAtTime(timeUs, option);
            if (frame == null) {
                return null;
            }
            float scale = Math.min((float) width / frame.getWidth(), (float) height / frame.getHeight());
            return Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                    Math.max(1, Math.round(frame.getHeight() * scale)), true);
        }

        @Implementation
        protected Bitmap getScaledFrameAtTime(long timeUs, int option, int width, int height,
                                              MediaMetadataRetriever.BitmapParams params) {
            return getScaledFrameAtTime(timeUs, option, width, height);
        }
    }
}
