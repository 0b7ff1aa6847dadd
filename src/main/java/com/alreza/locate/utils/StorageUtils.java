/*
 * Resolves app-relative paths against one storage root and turns picked URIs into file paths. The
 * singleton holds only the application context taken from App.getInstance(), and the root is
 * looked up again on each call. getPath tries file URIs first, then document URIs from the
 * external storage and media providers, then a query of the content provider's data column; a case
 * that finds nothing returns null.
 */
package com.alreza.locate.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.alreza.locate.App;

import java.io.File;

/**
 * The app's own storage. Paths such as "/cache/tempHead.jpg" are relative to one root: the app's
 * directory on external storage, or its internal files directory when there is none.
 */
public class StorageUtils {
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object.
     */
    private static volatile StorageUtils instance;
    private final Context mContext;

    private StorageUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    public static StorageUtils getInstance() {
        if (instance == null) {
            synchronized (StorageUtils.class) {
                if (instance == null) {
                    // Built from App.getInstance(), so the App instance must exist before the
                    // first call.
                    instance = new StorageUtils(App.getInstance());
                }
            }
        }
        return instance;
    }

    private File getRoot() {
        // getExternalFilesDir(null) returns null when shared storage is not available; the
        // internal files directory is used then, so a file written under one root is not found
        // under the other.
        File root = mContext.getExternalFilesDir(null);
        return root != null ? root : mContext.getFilesDir();
    }

    /** The file at relPath under the root. Its parent directory is created; the file is not. */
    public File getFile(String relPath) {
        File file = new File(getRoot(), relPath);
        // Creates missing directories, e.g. "cache" for "/cache/share.png", so callers can open an
        // output stream on the file straight away.
        file.getParentFile().mkdirs();
        return file;
    }

    public boolean exists(String relPath) {
        return new File(getRoot(), relPath).exists();
    }

    public boolean delete(String relPath) {
        // False when the file does not exist or could not be removed.
        return new File(getRoot(), relPath).delete();
    }

    /** Where photos taken in the app are kept. */
    public static File getImageDir() {
        // Only builds the path; unlike getFile, it creates no directory.
        return new File(getInstance().getRoot(), "image");
    }

    /**
     * The file system path behind a content or file URI (a gallery or document pick), or null
     * when the URI has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Document URIs exist from API 19. They are checked before the generic content case
        // because their path comes from the document ID.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    @TargetApi(19)
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        // A document ID has the form "type:id", e.g. "image:42" splits into "image" and "42".
        String[] split = docId.split(":");
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume is mapped, e.g. "primary:DCIM/a.jpg" becomes the
                // external storage directory plus "/DCIM/a.jpg"; other volumes, and an ID with no
                // colon, give null.
                return "primary".equalsIgnoreCase(split[0]) && split.length > 1
                        ? Environment.getExternalStorageDirectory() + "/" + split[1] : null;
            case "com.android.providers.media.documents":
                Uri contentUri;
                // The part before the colon picks the MediaStore table; the part after it is the
                // row ID.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return queryDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            default:
                return null;
        }
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null);
            // moveToFirst is false on an empty result, which falls through to the final null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path, including the early returns.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
