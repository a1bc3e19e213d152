/*
 * Drives the update flow through one shared field: checkUpdate runs a background request and, when
 * the reply's versionCode beats the installed one, stores the package address in downloadUrl.
 * downloadPackage then reads that address, streams the package into a ".part" file and renames it
 * to apkFile. update hands apkFile to the installer. The order check, download, install is
 * required: downloading before a successful check reports "No update package", and update does
 * nothing until the file exists. Both HTTP calls go through open, which turns any non-2xx status
 * into an IOException.
 */
package cn.lanroren.base.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.lanroren.base.util.Constant;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFMobileUtil;

/**
 * Checks the server for a newer version of the app, downloads its package and starts the
 * install. Work runs on background threads; every callback arrives on the main thread.
 *
 * Check: GET ServerRoot + "update?channel=<channel>&package=<packageName>", which answers
 * {"versionCode": int, "versionName": "..", "updateInfo": "..", "url": ".."}. A versionCode above
 * the installed one is an update; "url" is the package address, absolute or relative to
 * ServerRoot. The package is saved as Constant.CacheData + apkName and installed through the
 * FileProvider whose authority is packageName.
 */
public class SFUpdateManager {

    private final Context context;
    private final SFUpdateCallback callback;
    private final String packageName;
    private final File apkFile;
    /**
     * Bound to the main looper; each callback is posted through it from the worker threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Package address of the newer version found by the last check; null until one is found. */
    private volatile String downloadUrl;

    public SFUpdateManager(Context context, SFUpdateCallback callback, String apkName, String packageName) {
        this.context = context;
        this.callback = callback;
        this.packageName = packageName;
        // The target path is fixed here, so a later change to Constant.CacheData does not affect
        // this instance.
        this.apkFile = new File(Constant.CacheData, apkName);
    }

    /** Asks the server for the latest version of the given release channel. */
    public void checkUpdate(final String channel) {
        // Posted rather than called directly, so noInternet runs on the main thread after
        // checkUpdate has returned, like the other callbacks.
        if (!SFMobileUtil.isConn(context)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.noInternet();
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Constant.ServerRoot + "update?channel=" + URLEncoder.encode(channel, "UTF-8")
                            + "&package=" + URLEncoder.encode(packageName, "UTF-8");
                    JSONObject json = new JSONObject(new String(readAll(open(url)), "UTF-8"));
                    // getInt throws when versionCode is missing, which ends in checkUpdateError.
                    // With the installed version unknown (0), any positive versionCode counts as
                    // an update; e.g. server 12 against installed 11 gives true.
                    final boolean hasUpdate = json.getInt("versionCode") > installedVersionCode();
                    final String versionName = json.optString("versionName");
                    final String updateInfo = json.optString("updateInfo");
                    if (hasUpdate) {
                        String apkUrl = json.getString("url");
                        // A relative "apk/app.apk" becomes ServerRoot + "apk/app.apk". A check
                        // that finds no update leaves the address from an earlier check in place.
                        downloadUrl = apkUrl.startsWith("http://") || apkUrl.startsWith("https://")
                                ? apkUrl : Constant.ServerRoot + apkUrl;
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.checkUpdateCompleted(hasUpdate, versionName, updateInfo);
                        }
                    });
                } catch (Exception e) {
                    // Any failure ends here, whether an HTTP status, unreadable JSON or a missing
                    // "url".
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.checkUpdateError();
                        }
                    });
                }
            }
        }).start();
    }

    /** Downloads the package found by checkUpdate, reporting progress in percent. */
    public void downloadPackage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once into a local so a check running at the same time cannot switch the
                // address mid-download.
                String url = downloadUrl;
                if (url == null) {
                    completed(false, "No update package");
                    return;
                }
                // Writing to a separate ".part" file keeps a half-written package from ever
                // sitting at apkFile, where update would hand it to the installer.
                File part = new File(apkFile.getPath() + ".part");
                try {
                    HttpURLConnection con = open(url);
                    try {
                        // This is -1 when the server sends no length; progress is then never
                        // reported, only completion.
                        long total = con.getContentLength();
                        apkFile.getParentFile().mkdirs();
                        InputStream in = con.getInputStream();
                        OutputStream out = new FileOutputStream(part);
                        try {
                            byte[] buffer = new byte[8192];
                            long done = 0;
                            int lastPercent = -1;
                            int len;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                done += len;
                                if (total > 0) {
                                    // For example, 4096 of 8192 bytes gives 50. Only changed
                                    // values are posted, so there are at most 101 progress posts
                                    // however small the reads are.
                                    int percent = (int) (done * 100 / total);
                                    if (percent != lastPercent) {
                                        lastPercent = percent;
                                        progress(percent);
                                    }
                                }
                            }
                        } finally {
                            out.close();
                            in.close();
                        }
                    } finally {
                        con.disconnect();
                    }
                    // Any package from an earlier download is removed first so the rename has a
                    // free target; a failed rename becomes an IOException and so a failed
                    // completion.
                    apkFile.delete();
                    if (!part.renameTo(apkFile)) {
                        throw new IOException("Cannot write " + apkFile.getPath());
                    }
                    completed(true, apkFile.getPath());
                } catch (Exception e) {
                    // The partial file is discarded on any error; exceptions without a message
                    // fall back to their toString text.
                    part.delete();
                    completed(false, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        }).start();
    }

    /** Starts the system installer on the downloaded package. */
    public void update() {
        // Returns silently without a callback when nothing has been downloaded.
        if (!apkFile.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-activity context start the installer; the read grant lets it open
        // the content Uri that FileProvider returns from API 24 on.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProviderAPI24.getUriForFile(context, apkFile, packageName),
                "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    private int installedVersionCode() {
        try {
            // Returns 0 when the package is not installed, so checkUpdate treats every server
            // version above 0 as newer.
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void progress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadProgressChanged(percent);
            }
        });
    }

    private void completed(final boolean success, final CharSequence result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.downloadCompleted(success, result);
            }
        });
    }

    /**
     * getResponseCode opens the connection and waits for the status; a 404, for example, becomes
     * "HTTP 404" plus the server's message, with the connection already closed.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(15000);
        con.setReadTimeout(30000);
        int code = con.getResponseCode();
        if (code < 200 || code >= 300) {
            con.disconnect();
            throw new IOException("HTTP " + code + " " + con.getResponseMessage());
        }
        return con;
    }

    /**
     * Consumes the whole body into memory and always disconnects, so each connection from open can
     * be read by this once.
     */
    private static byte[] readAll(HttpURLConnection con) throws IOException {
        try {
            InputStream in = con.getInputStream();
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    data.write(buffer, 0, len);
                }
                return data.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            con.disconnect();
        }
    }
}
