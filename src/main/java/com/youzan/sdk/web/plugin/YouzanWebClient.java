/*
 * Keeps a back stack of page URLs as the WebView loads pages, injects the bridge script when a
 * load finishes, and passes URL overrides to a payment helper. onPageStarted pushes each new URL
 * unless it repeats the top, ignoring case, or matches UrlFilter. When a load starts before the
 * previous one finished, the top URL is popped into pendingUrl and is pushed back only if the next
 * URL is filtered. popLastPageUrl drops the current page and returns the one beneath it.
 */
package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.CallSuper;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.Utils;
import com.youzan.sdk.internal.UrlFilter;
import com.youzan.sdk.web.bridge.BridgeInjector;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class YouzanWebClient extends WebViewClient {

	private final Stack<String> urlStack = new Stack<>();

	private String pendingUrl; // 加载中被弹出的 url
	private WeakReference<Activity> activityRef;
	private boolean loading = false; // 页面正否正在被加载

	private synchronized String peekLastUrl() {
		// An empty stack yields null, and equalsIgnoreCase treats null as unequal, so the first
		// URL is always considered.
		return urlStack.size() > 0 ? urlStack.peek() : null;
	}

	protected final Activity getActivity() {
		return (null != activityRef) ? activityRef.get() : null;
	}

	private void pushUrl(final String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!url.equalsIgnoreCase(peekLastUrl())) {
				if (!UrlFilter.matches(url)) {
					urlStack.push(url);
				} else {
					// Example: with stack [A] and A still loading, B starts and A moves to
					// pendingUrl; if B matches UrlFilter, A is pushed back, otherwise B is pushed
					// and A stays pending.
					if (!TextUtils.isEmpty(pendingUrl)) {
						urlStack.push(pendingUrl);
						pendingUrl = null;
					}
				}
			}
		}
	}

	@Override
	@CallSuper
	public void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);

		// load js bridge script
		if (loading) {
			loading = false;
			BridgeInjector.inject(view, url);
		}
	}

	@Override
	@CallSuper
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (loading) {
			// 上一次加载未结束，暂存栈顶 url
			if (urlStack.size() > 0) {
				pendingUrl = urlStack.pop();
			}
		}
		pushUrl(url);
		loading = true;
	}

	@Override
	@CallSuper
	public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
		// BridgeInjector.injectedUrl is reset on every override request; whether loading is
		// overridden is decided only by dealWAPWxPay.
		BridgeInjector.injectedUrl = null;
		return Utils.dealWAPWxPay(getActivity(), url, true);
	}

	/**
	 * 回退两级url
	 *
	 * @return 上一个页面的url，不足两级时为 null
	 */
	public final String popLastPageUrl() {
		// Example: stack [A, B, C] pops C and B and returns B, leaving [A]; if B is then loaded,
		// onPageStarted pushes it back.
		if (urlStack.size() >= 2) {
			urlStack.pop();
			return urlStack.pop();
		}
		return null;
	}

	public final void setTargetActivity(final Activity target) {
		activityRef = new WeakReference<>(target);
	}
}
