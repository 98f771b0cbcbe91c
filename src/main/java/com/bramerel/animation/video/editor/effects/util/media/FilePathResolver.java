/*
 * Turns a content, file or document URI into a filesystem path string. getPath picks a strategy by
 * scheme and document authority. Plain content URIs and media or downloads documents are looked up
 * through queryDataColumn, which reads the _data column of the first matching row. File URIs
 * return their path, and primary external-storage documents are rebuilt from the external storage
 * directory. Any exception on the way sends control to a fallback that copies the content into a
 * file in external storage and returns that file's path, so results can be a path, an empty string
 * or null.
 */
package com.bramerel.animation.video.editor.effects.util.media;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.android.gms.common.util.IOUtils;
import com.bramerel.animation.video.editor.effects.util.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FilePathResolver {

    /**
     * Overload for queries that have no selection arguments.
     */
    private static String queryDataColumn(ContentResolver resolver, Uri contentUri,
                                          String selection) {
        return queryDataColumn(resolver, contentUri, selection, null);
    }

    @SuppressLint("Recycle")
    private static String queryDataColumn(ContentResolver resolver, Uri contentUri,
                                          String selection, String[] selectionArgs) {
        Cursor cursor = null;

        String path = "";
        // All columns are requested and the first row wins; with no matching row the method
        // returns the empty string set above.
        cursor = resolver.query(contentUri, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Every branch reads the same _data column, whatever table was queried.
            if (contentUri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
                path = cursor
                        .getString(cursor.getColumnIndex("_data"));
            } else if (contentUri == MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) {
                path = cursor
                        .getString(cursor.getColumnIndex("_data"));
            } else if (contentUri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
                path = cursor
                        .getString(cursor.getColumnIndex("_data"));
            } else {
                path = cursor
                        .getString(cursor.getColumnIndex("_data"));
            }
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    /**
     * Any exception in the lookup, including one from queryDataColumn, is caught below.
     */
    public static String getPath(Context context, Uri contentUri) {
        String result = null;
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                // From here on, a URI that cannot be resolved yields the empty string rather than
                // null.
                result = "";

                // Null inputs return the empty string at once.
                if (context == null || contentUri == null)
                    return result;

                // A picked document is a content URI too; it is resolved by the document branch below.
                boolean isContentUri = contentUri != null
                        && "content".equalsIgnoreCase(contentUri.getScheme())
                        && !DocumentsContract.isDocumentUri(context, contentUri);
                if (isContentUri) {

                    // For this authority the last path segment is returned as it is, with no
                    // query.
                    if ("com.google.android.apps.photos.content"
                            .equals(contentUri.getAuthority())) {
                        return contentUri.getLastPathSegment();
                    }

                    result = queryDataColumn(context.getContentResolver(),
                            contentUri, null);

                } else {
                    // Reached for schemes other than content and for document URIs.
                    boolean isFileUri = contentUri != null
                            && "file".equalsIgnoreCase(contentUri.getScheme());

                    if (isFileUri) {
                        return contentUri.getPath();
                    } else {
                        boolean isDocumentUri = context != null
                                && contentUri != null
                                && DocumentsContract.isDocumentUri(context,
                                contentUri);
                        if (isDocumentUri) {
                            String wholeID = DocumentsContract
                                    .getDocumentId(contentUri);
                            String authority = contentUri.getAuthority();

                            if ("com.android.providers.media.documents"
                                    .equals(authority)) {

                                // Example: id "image:42" splits into type "image" and id "42", and
                                // the Images table is queried with _id = 42; an unknown type keeps
                                // the Images table. Ids that split into any other number of parts
                                // leave the result empty.
                                String[] ids = wholeID.split(":");
                                if (ids.length == 2) {
                                    // document id has the form "type:id"
                                    String type = ids[0];
                                    String realID = ids[1];

                                    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    if ("image".equals(type)) {
                                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                    } else if ("video".equals(type)) {
                                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                    } else if ("audio".equals(type)) {
                                        uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                    }

                                    // The _ID column name is the same in the media tables, so the
                                    // Images constant serves for video and audio as well.
                                    String selection = MediaStore.Images.Media._ID
                                            + " = ?";

                                    result = queryDataColumn(
                                            context.getContentResolver(), uri,
                                            selection, new String[]{realID});
                                }
                            } else if ("com.android.providers.downloads.documents"
                                    .equals(authority)) {

                                // The document id is parsed as a long; an id that is not numeric
                                // throws and falls through to the copy fallback.
                                Uri downloadsUri = ContentUris.withAppendedId(
                                        Uri.parse("content://downloads/public_downloads"),
                                        Long.valueOf(wholeID));

                                result = queryDataColumn(
                                        context.getContentResolver(),
                                        downloadsUri, null);
                            } else if ("com.android.externalstorage.documents"
                                    .equals(authority)) {
                                String[] ids = wholeID.split(":");
                                if (ids.length == 2) {
                                    String type = ids[0];
                                    String realID = ids[1];

                                    // Example: "primary:DCIM/a.jpg" becomes the external storage
                                    // directory plus "/DCIM/a.jpg"; other volumes leave the result
                                    // empty.
                                    if ("primary".equalsIgnoreCase(type)) {
                                        return Environment
                                                .getExternalStorageDirectory()
                                                + "/" + realID;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Before KitKat the URI is queried directly, with no scheme checks.
                result = queryDataColumn(context.getContentResolver(),
                        contentUri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("DREG", "FilePath Catch: " + e);

            // fall back to copying the content into external storage
            result = null;

            // The file name is the last segment of the URI's path; without one no copy is made and
            // null is returned.
            String filename = null;

            if (contentUri != null) {

                String uriString = contentUri.getPath();
                int index = uriString.lastIndexOf('/');
                if (index != -1) {
                    filename = uriString.substring(index + 1);
                }
            }

            if (!TextUtils.isEmpty(filename)) {
                String path = Environment.getExternalStorageDirectory()
                        .getPath();

                // The copy goes to the root of external storage under that name and overwrites any
                // file already there.
                File file = new File(path + File.separator + filename);
                Logger.log("DREG", "FilePath copyFile: " + file);
                // Both streams are closed by try-with-resources; if the resolver gives no stream,
                // the result stays null.
                try (InputStream source = context.getContentResolver()
                        .openInputStream(contentUri)) {
                    if (source != null) {
                        try (OutputStream destination = new FileOutputStream(file)) {
                            IOUtils.copyStream(source,
                                    destination, false, 1024);
                        }
                        // Only a completed copy is handed back; a failed one leaves null.
                        result = file.getAbsolutePath();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        // Callers must handle null, empty and path results alike.
        return result;
    }


}
