package cn.lanroren.anyhealthee.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFEncryptionUtil;
import standin.server.StandInServer;

/** Test helper: the stand-in server in-process on the app's address, and the app's own calls to it. */
public final class StandIn {
    public static final String MOBILE = "13800000000", PASSWORD = "123456";
    private static StandInServer server;

    /** A fresh server (seed state) on the port the app's ServerRoot names. */
    public static synchronized StandInServer restart() throws IOException {
        if (server != null) server.stop();
        long end = System.nanoTime() + TimeUnit.MINUTES.toNanos(10);
        while (true) {   // another test run on this machine may hold the port for a while
            try {
                server = StandInServer.start(java.net.URI.create(cn.lanroren.base.util.Constant.ServerRoot).getPort());
                return server;
            } catch (java.net.BindException e) {
                if (System.nanoTime() > end) throw e;
                try { Thread.sleep(200); } catch (InterruptedException i) { throw new IOException(i); }
            }
        }
    }

    /** What a listener got: the result object, or the failure code and message. */
    public static final class Reply {
        public Object value;
        public int code;
        public String message;
        public boolean failed;
        public JSONObject json() { return (JSONObject) value; }
    }

    /** Runs the main looper until the listener has been called (the reply arrives from a worker thread). */
    public static void await(Reply r) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (r.value == null && !r.failed) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.nanoTime() > end) throw new AssertionError("no reply from the stand-in server");
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    public static ISFDataListener listener(final Reply r) {
        return new ISFDataListener() {
            @Override public void onSuccess(Object result) { r.value = result; }
            @Override public void onFailure(int code, String msg) { r.code = code; r.message = msg; r.failed = true; }
        };
    }

    /** One JSON call as the app makes it. */
    public static Reply call(String params) {
        Reply r = new Reply();
        SFAccessQueue.getInstance().setOnJsonCall(RuntimeEnvironment.getApplication(), params, "", true, true, listener(r));
        await(r);
        return r;
    }

    /** Waits, running the main looper, until the condition holds (screens call the server in the background). */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.nanoTime() > end) throw new AssertionError("condition not met in time");
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded account in the way LoginActivity does and keeps its session where the screens read it. */
    public static String login() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String code = call("method=11000&sSBXH=robolectric&sSBTZ=test&sUserName=" + MOBILE).json().getString("Value");
        String key = SFEncryptionUtil.SHA(Authorize.YZSN + MOBILE + code + SFEncryptionUtil.SHA(PASSWORD).replace("-", "")).replace("-", "");
        JSONObject json = call("method=11001&sCode=" + code + "&sPassword=" + key).json();
        ShareUtil prefs = new ShareUtil(app, "SFAnyhealthEE");
        prefs.setStringValue("guid", json.getString("guid"));
        prefs.setLongValue("exptime", System.currentTimeMillis() + json.getInt("exptime") * 1000L);
        prefs.setStringValue("khbh", json.getString("customer_id"));
        prefs.setStringValue("app_id", json.getString("app_id"));
        Authorize.FWSN = json.getString("app_id");
        return json.getString("guid");
    }

    /**
     * Robolectric gives each test its own external storage, but the app keeps the folder it saw first
     * in static settings (base.Constant.RootDir, base.util.Constant.CacheData) and FileProvider caches
     * its roots: points this test's external storage back at the one holding that app folder.
     */
    public static void externalStorageOf(String appFolder) throws Exception {
        String root = appFolder.substring(0, appFolder.indexOf("/Android/data/"));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(root));
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private StandIn() {
    }
}
