package cn.lanroren.base.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Uri of a local file that can be handed to another app: a content Uri through the FileProvider
 * with the given authority from Android 7.0 (API 24) on, a file Uri before that.
 */
public class FileProviderAPI24 {

    public static Uri getUriForFile(Context context, File file, String authority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, authority, file);
        }
        return Uri.fromFile(file);
    }
}
