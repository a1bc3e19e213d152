package cn.lanroren.control.BridgeWebView;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * WebView whose pages can call Java handlers registered by name:
 * <pre>
 * WebViewJavascriptBridge.callHandler("getGUID", data, function (answer) { ... });
 * </pre>
 * The page script is added when a page finishes loading, which then fires the document event
 * "WebViewJavascriptBridgeReady". A call goes through a JavascriptInterface to the handler on the
 * main thread (the default handler for unknown names); the handler's
 * {@link CallBackFunction#onCallBack(String)} hands its answer back to the page's function.
 */
public class BridgeWebView extends WebView {

    private static final String INTERFACE_NAME = "SFBridgeNative";
    private static final String BRIDGE_SCRIPT = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},seq=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,callback){"
            + "var id='cb_'+(++seq);if(callback){callbacks[id]=callback;}"
            + "if(typeof data!=='string'){data=data==null?'':JSON.stringify(data);}"
            + INTERFACE_NAME + ".send(name,data,id);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];delete callbacks[id];if(cb){cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=window.WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private BridgeHandler defaultHandler = new DefaultHandler();

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeBridge(), INTERFACE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                evaluateJavascript(BRIDGE_SCRIPT, null);
            }
        });
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        this.defaultHandler = handler;
    }

    /** Whether the page shown now has the same origin (scheme, host and port) as url. */
    public boolean showsOriginOf(String url) {
        Uri shown = Uri.parse(String.valueOf(getUrl())), other = Uri.parse(String.valueOf(url));
        return shown.getHost() != null && shown.getHost().equalsIgnoreCase(other.getHost())
                && String.valueOf(shown.getScheme()).equalsIgnoreCase(other.getScheme()) && shown.getPort() == other.getPort();
    }

    /** Runs the handler for a page call on the main thread. */
    void dispatch(final String handlerName, final String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(final String answer) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript("WebViewJavascriptBridge._handleResponse("
                                + JSONObject.quote(callbackId) + "," + JSONObject.quote(answer == null ? "" : answer)
                                + ");", null);
                    }
                });
            }
        });
    }

    /** Receives the page's calls; public because the WebView calls it by reflection. */
    public class NativeBridge {
        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
