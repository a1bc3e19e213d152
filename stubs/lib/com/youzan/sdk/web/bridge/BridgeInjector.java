/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.web.bridge.BridgeInjector (SDK not
 * served by Maven Central). Injects into the page a small script defining
 * window.YouzanJSBridge.call(method, params), which reaches the app as a BridgeMessage through
 * prompt(); injectedUrl remembers the page it was injected into, so each page gets it once.
 */
package com.youzan.sdk.web.bridge;

import android.webkit.WebView;

public class BridgeInjector {

    private static final String SCRIPT = "(function(){if(window.YouzanJSBridge)return;"
            + "window.YouzanJSBridge={call:function(m,p){"
            + "if(p===undefined||p===null)p='';if(typeof p!=='string')p=JSON.stringify(p);"
            + "return prompt('" + BridgeMessage.PREFIX + "'+JSON.stringify({method:m,params:p}));}};})();";

    public static String injectedUrl;

    public static void inject(WebView view, String url) {
        if (view == null || (url != null && url.equals(injectedUrl))) {
            return;
        }
        injectedUrl = url;
        view.evaluateJavascript(SCRIPT, null);
    }
}
