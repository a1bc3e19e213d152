package cn.lanroren.base.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.Constant;

/**
 * Access to the application server (Constant.ServerRoot). Server calls and uploads run one after
 * another on one background thread, in the order they were made; downloads and calls to other
 * hosts run on a small pool.
 * Every callback arrives on the main thread.
 *
 * JSON calls: POST ServerRoot + "json" with the params text as body. A single reply whose Result
 * is false goes to onFailure(ErrCode, Message), any other reply to onSuccess (a JSONObject, or a
 * JSONArray for a CRLF batch). A network or reply error goes to onFailure(-1, text).
 *
 * The tag ("key") and the two flags of the calls are accepted and not used.
 */
public class SFAccessQueue {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    /** Background threads that do not keep the process alive. */
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "SFAccessQueue");
            t.setDaemon(true);
            return t;
        }
    };

    private static SFAccessQueue instance;

    private final ExecutorService queue = Executors.newSingleThreadExecutor(DAEMON);
    private final ExecutorService pool = Executors.newFixedThreadPool(3, DAEMON);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SFAccessQueue() {
    }

    public static synchronized SFAccessQueue getInstance() {
        if (instance == null) {
            instance = new SFAccessQueue();
        }
        return instance;
    }

    /** One JSON call, or several joined by "\r\n" (a batch, answered with a JSONArray). */
    public void setOnJsonCall(Context context, String params, String key, boolean b1, boolean b2,
                              ISFDataListener listener) {
        postJson(params, null, listener);
    }

    /** As setOnJsonCall; the reply object handed to onSuccess also carries "Remark" = remark. */
    public void setOnJsonCallWithRemark(Context context, String params, String key, boolean b1,
                                        boolean b2, String remark, ISFDataListener listener) {
        postJson(params, remark, listener);
    }

    /** Sends the body with the HTTP method to an absolute URL; onSuccess gets the reply JSONObject. */
    public void setOnJsonHttpCallWithUrl(Context context, final String url, final String body,
                                         final String httpMethod, String key,
                                         final ISFDataListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = "GET".equalsIgnoreCase(httpMethod) || body == null
                            ? null : body.getBytes("UTF-8");
                    String text = new String(request(httpMethod, url,
                            "application/json; charset=utf-8", data), "UTF-8");
                    success(listener, new JSONObject(text));
                } catch (Exception e) {
                    failure(listener, -1, message(e));
                }
            }
        });
    }

    /** Uploads a picture to the media store: POST media?params; the reply's Value is the media id. */
    public void setOnSaveImage(Context context, String params, boolean b1, boolean b2, byte[] image,
                               ISFDataListener listener) {
        postBytes("media?" + params, image, listener);
    }

    /** Uploads the user's photo: POST photo?params; the reply's Value is the photo id. */
    public void setOnSavePhoto(Context context, String params, boolean b1, boolean b2, byte[] image,
                               ISFDataListener listener) {
        postBytes("photo?" + params, image, listener);
    }

    /** Downloads url to dir + fileName; onSuccess gets the file path. */
    public void setOnGetFile(Context context, final String dir, final String fileName,
                             final String url, boolean b1, boolean b2,
                             final ISFDataListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = request("GET", url, null, null);
                    File folder = new File(dir);
                    folder.mkdirs();
                    File target = new File(folder, fileName);
                    File part = new File(folder, fileName + ".part");
                    OutputStream out = new FileOutputStream(part);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                    if (!part.renameTo(target)) {
                        part.delete();
                        throw new IOException("Cannot write " + target.getPath());
                    }
                    success(listener, target.getPath());
                } catch (Exception e) {
                    failure(listener, -1, message(e));
                }
            }
        });
    }

    /**
     * Downloads a body-check file of the given type ("thumb") through the file service:
     * GET file?act=down&sType=type&guid=guid&sFile=file. onSuccess gets the decoded Bitmap.
     */
    public void setOnGetBodyCheck(Context context, final String type, final String guid,
                                  final String file, boolean b1, boolean b2,
                                  final ISFDataListener listener) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Constant.ServerRoot + "file?act=down&sType=" + encode(type)
                            + "&guid=" + encode(guid) + "&sFile=" + encode(file);
                    byte[] data = request("GET", url, null, null);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (bitmap == null) {
                        failure(listener, -1, "Not a picture: " + file);
                    } else {
                        success(listener, bitmap);
                    }
                } catch (Exception e) {
                    failure(listener, -1, message(e));
                }
            }
        });
    }

    private void postJson(final String params, final String remark, final ISFDataListener listener) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] reply = request("POST", Constant.ServerRoot + "json",
                            "text/plain; charset=utf-8", params.getBytes("UTF-8"));
                    deliverEnvelope(new String(reply, "UTF-8"), remark, listener);
                } catch (Exception e) {
                    failure(listener, -1, message(e));
                }
            }
        });
    }

    private void postBytes(final String path, final byte[] body, final ISFDataListener listener) {
        queue.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] reply = request("POST", Constant.ServerRoot + path,
                            "application/octet-stream", body);
                    deliverEnvelope(new String(reply, "UTF-8"), null, listener);
                } catch (Exception e) {
                    failure(listener, -1, message(e));
                }
            }
        });
    }

    private void deliverEnvelope(String text, String remark, ISFDataListener listener)
            throws JSONException {
        Object reply = new JSONTokener(text).nextValue();
        if (reply instanceof JSONArray) {
            success(listener, reply);
            return;
        }
        if (!(reply instanceof JSONObject)) {
            throw new JSONException("Unexpected reply: " + text);
        }
        JSONObject json = (JSONObject) reply;
        if (!json.optBoolean("Result", false)) {
            failure(listener, json.optInt("ErrCode", -1), json.optString("Message"));
            return;
        }
        if (remark != null) {
            json.put("Remark", remark);
        }
        success(listener, json);
    }

    private static byte[] request(String method, String url, String contentType, byte[] body)
            throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setConnectTimeout(CONNECT_TIMEOUT);
            con.setReadTimeout(READ_TIMEOUT);
            con.setRequestMethod(method.toUpperCase());
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", contentType);
                con.setFixedLengthStreamingMode(body.length);
                OutputStream out = con.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = con.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " " + con.getResponseMessage());
            }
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

    private static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String message(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }

    @SuppressWarnings("unchecked")
    private void success(final ISFDataListener listener, final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result);
            }
        });
    }

    private void failure(final ISFDataListener listener, final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, msg);
            }
        });
    }
}
