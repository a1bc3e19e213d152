/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.YouzanBridge (SDK not served by Maven
 * Central). create() turns on JavaScript and DOM storage, attaches the web and chrome clients to
 * the WebView (default ones when none is set) with the activity, and makes the bridge their
 * dispatcher. There is no storefront behind the page's bridge calls: they are logged only.
 */
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.youzan.sdk.web.bridge.IBridgeDispatcher;
import com.youzan.sdk.web.plugin.YouzanChromeClient;
import com.youzan.sdk.web.plugin.YouzanWebClient;

public class YouzanBridge implements IBridgeDispatcher {

    /** Request code of the image picker the chrome client opens for file inputs. */
    private static final int PICK_IMAGE_REQUEST = 0x7A01;

    private boolean topbarHidden;

    private YouzanBridge() {
    }

    public static Builder build(Activity activity, WebView webView) {
        return new Builder(activity, webView);
    }

    /** Kept only: the stand-in page bridge has no top bar of its own. */
    public void hideTopbar(boolean hide) {
        topbarHidden = hide;
    }

    @Override
    public void dispatch(String method, String params) {
        YouzanLog.i("bridge call " + method + " " + params);
    }

    public static class Builder {

        private final Activity activity;
        private final WebView webView;
        private YouzanWebClient webClient;
        private YouzanChromeClient chromeClient;

        private Builder(Activity activity, WebView webView) {
            this.activity = activity;
            this.webView = webView;
        }

        public Builder setWebClient(YouzanWebClient webClient) {
            this.webClient = webClient;
            return this;
        }

        public Builder setChromeClient(YouzanChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public YouzanBridge create() {
            YouzanBridge bridge = new YouzanBridge();
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            YouzanWebClient web = webClient != null ? webClient : new YouzanWebClient();
            web.setTargetActivity(activity);
            YouzanChromeClient chrome = chromeClient != null ? chromeClient : new YouzanChromeClient();
            chrome.setActivity(activity);
            chrome.setDispatcher(bridge);
            chrome.setAutoRequestId(PICK_IMAGE_REQUEST);
            webView.setWebViewClient(web);
            webView.setWebChromeClient(chrome);
            return bridge;
        }
    }
}
