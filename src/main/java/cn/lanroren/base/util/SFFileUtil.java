/*
 * Turns file paths and picked Uris into local file information, and dims an activity's window.
 * GetExt and isFileExist work on plain path strings. getPhotoPath resolves a Uri first by its
 * scheme and, for document Uris, by the provider authority. Rows in a content provider are read
 * through queryData, which returns the DATA column of the first row. Failed lookups give "" rather
 * than a path.
 */
package cn.lanroren.base.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.File;

/**
 * File helpers.
 */
public class SFFileUtil {

    /** Lower-case extension with its dot, e.g. "/a/b.JPG" -> ".jpg"; "" when there is none. */
    public static String GetExt(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, e.g. "/a.b/c" has its dot at 2 and its
        // slash at 4, so "" is returned.
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot).toLowerCase();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /** Dims (alpha below 1) or restores (1) the activity's window behind a popup. */
    public static void backgroundAlpha(float alpha, Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // Changing lp does nothing on its own; the attributes only take effect once they are set
        // back on the window.
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Local file path of a picked file (gallery, documents, downloads or a file Uri); "" when
     * the Uri does not lead to a file.
     */
    public static String getPhotoPath(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Document ids read as "type:id", e.g. "image:42" splits to {"image", "42"}.
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Only the primary volume is mapped to the external storage root; ids on other
                // volumes fall through to "".
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    // A "raw:" id already holds the file path after its four-character prefix.
                    return docId.substring(4);
                }
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return queryData(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return "";
                }
            } else if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any type other than image, video or audio is looked up in the general
                    // external files table.
                    contentUri = MediaStore.Files.getContentUri("external");
                }
                // split[1] is the row id, matched against the _id column.
                return queryData(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return "";
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return "";
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the column is absent, which the index check
                // catches.
                if (index >= 0 && cursor.getString(index) != null) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // Any failure in the query is logged here and the method returns "".
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // finally runs on every path, including the early return of the path, so the
                // cursor is always closed.
                cursor.close();
            }
        }
        return "";
    }
}
