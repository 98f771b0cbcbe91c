/*
 * Stand-in for the device's media store (the "media" content provider behind
 * android.provider.MediaStore), a host that Robolectric does not have. It answers queries on
 * MediaStore.Images/Video/Audio.Media.EXTERNAL_CONTENT_URI (and .../<id>) from the real files found
 * under the folder in the public static field `root`: images, videos and audio are told apart by
 * file extension, the bucket is the file's folder, dates come from the file's last-modified time
 * and durations from MediaMetadataRetriever. Selection, arguments, projection and sort order are
 * applied by SQLite over a table built for each query. Register it before the app queries, e.g.
 * MediaStoreStandIn.root = folder; Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {
    /** The folder whose files make up the device's media. */
    public static File root;

    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac");
    private static final List<String> NOT_MUSIC = Arrays.asList("Ringtones", "Notifications", "Alarms");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Any volume is accepted, and only the images, video and audio media paths get rows;
        // others give null, though the device's provider also serves files and thumbnails.
        if (segments.size() < 3 || !"media".equals(segments.get(2))) {
            return null;
        }
        String kind = segments.get(1);
        List<String> extensions = "images".equals(kind) ? IMAGES : "video".equals(kind) ? VIDEOS
                : "audio".equals(kind) ? AUDIO : null;
        if (extensions == null) {
            return null;
        }
        List<File> files = new ArrayList<>();
        collect(root, extensions, files);

        final SQLiteDatabase db = SQLiteDatabase.create(null);
        // No width, height or orientation column exists, so naming one fails in SQLite, unlike on
        // a device.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " mime_type TEXT, _size INTEGER, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER,"
                + " date_modified INTEGER, datetaken INTEGER, duration INTEGER, is_music INTEGER)");
        for (int i = 0; i < files.size(); i++) {
            File f = files.get(i);
            String name = f.getName();
            String ext = extension(name);
            ContentValues row = new ContentValues();
            // Ids follow each query's sorted file order, so they shift as files come and go,
            // unlike the device's stored ids.
            row.put("_id", i + 1);
            row.put("_data", f.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.substring(0, name.length() - ext.length() - 1));
            row.put("mime_type", mimeType(kind, ext));
            row.put("_size", f.length());
            row.put("bucket_id", f.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
            row.put("bucket_display_name", f.getParentFile().getName());
            row.put("date_added", f.lastModified() / 1000);
            row.put("date_modified", f.lastModified() / 1000);
            row.put("datetaken", f.lastModified());
            if (!"images".equals(kind)) {
                row.put("duration", duration(f));
            }
            // As the device's scanner does, sounds in the ringtone, notification and alarm folders are no music.
            row.put("is_music", "audio".equals(kind) && !NOT_MUSIC.contains(f.getParentFile().getName()) ? 1 : 0);
            db.insert("files", null, row);
        }
        if (segments.size() > 3) {
            String byId = MediaStore.MediaColumns._ID + " = " + Long.parseLong(segments.get(3));
            selection = selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        Cursor rows = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
        return new CursorWrapper(rows) {
            @Override
            public void close() {
                super.close();
                db.close();
            }
        };
    }

    private static void collect(File dir, List<String> extensions, List<File> out) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else if (extensions.contains(extension(child.getName()))) {
                out.add(child);
            }
        }
    }

    private static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    /**
     * Only jpg and mp3 are mapped, so some types differ from a device's, such as audio/m4a for
     * audio/mp4 or video/mov for video/quicktime.
     */
    private static String mimeType(String kind, String ext) {
        String type = "images".equals(kind) ? "image" : kind;
        if ("jpg".equals(ext)) {
            ext = "jpeg";
        } else if ("mp3".equals(ext)) {
            ext = "mpeg";
        }
        return type + "/" + ext;
    }

    private static long duration(File f) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(f.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are dropped, where the device's provider stores them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
