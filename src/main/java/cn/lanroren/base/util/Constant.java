package cn.lanroren.base.util;

import android.os.Environment;

/**
 * Settings of the base library: the server every SFAccessQueue call goes to, the media address
 * and the local download cache.
 */
public class Constant {
    /**
     * Root of the application server. All JSON, upload and download calls are made below it.
     * Points at the stand-in server on this machine.
     */
    public static String ServerRoot = "http://127.0.0.1:8090/";
    /** Media download address, used as Media_URL + "?id=" + mediaId. */
    public static String Media_URL = ServerRoot + "media";
    /** Download cache directory in the app's folder on external storage; files are CacheData + name. */
    public static String CacheData = Environment.getExternalStorageDirectory().getPath()
            + "/Android/data/cn.lanroren.anyhealthee/files/CacheData/";
    /** Extensions (as SFFileUtil.GetExt returns them) of report files that are not images. */
    public static String Report_EXT = ".pdf";
}
