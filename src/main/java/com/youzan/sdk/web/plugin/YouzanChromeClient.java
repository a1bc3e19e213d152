/*
 * Handles WebView chrome events for the SDK's pages. It answers JS prompts that carry bridge
 * messages by dispatching them to an IBridgeDispatcher, injects the bridge script as pages load,
 * sets a fixed web database quota, and sends file chooser requests to the system image picker. A
 * chooser callback waits in one of two fields until receiveImage is called with the picker's
 * result Intent, and it is cleared after one answer. setActivity, setAutoRequestId and
 * setDispatcher supply the host Activity, request code and dispatcher that the picker and bridge
 * paths need; the Activity is held only weakly.
 */
package com.youzan.sdk.web.plugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.youzan.sdk.YouzanLog;
import com.youzan.sdk.web.bridge.BridgeInjector;
import com.youzan.sdk.web.bridge.BridgeMessage;
import com.youzan.sdk.web.bridge.IBridgeDispatcher;

import java.lang.ref.WeakReference;

public class YouzanChromeClient extends WebChromeClient {

	private String currentUrl = null;
	private WeakReference<Activity> activityRef = null;

	private int autoRequestId;
	private IBridgeDispatcher dispatcher;
	private ValueCallback<Uri> singleFileCallback = null;
	private ValueCallback<Uri[]> multiFileCallback = null;


	@Override
	@CallSuper
	public void onExceededDatabaseQuota(final String url, final String databaseIdentifier,
			final long currentQuota, final long estimatedSize,
			final long totalUsedQuota,
			final WebStorage.QuotaUpdater quotaUpdater) {

		// 1024 * 1024 * 5 = 5,242,880 bytes is granted whatever size the page estimated.
		long quotaValue = 1024 * 1024 * 5;
		quotaUpdater.updateQuota(quotaValue);
	}

	@Override
	@CallSuper
	public boolean onJsPrompt(final WebView view, final String url, final String message,
			final String defaultValue, final JsPromptResult result) {

		// A valid bridge message is consumed, and the prompt is confirmed at once with a fixed
		// success JSON, so the page's reply never carries a dispatch result.
		if (dispatchJsBridge(message)) {
			result.confirm("{\"code\": 200, \"result\":\"\"}");
			return true;
		}

		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	@CallSuper
	public void onProgressChanged(final WebView view, final int newProgress) {
		// Injection runs again on every progress update above 25, each time with the view's
		// current URL.
		if (newProgress > 25) {
			this.currentUrl = view.getUrl();
			BridgeInjector.inject(view, this.currentUrl);
		}
		super.onProgressChanged(view, newProgress);
	}

	/**
	 * Serves as the startActivityForResult request code; it is 0 until setAutoRequestId is called.
	 */
	private int getAutoRequestId() {
		return autoRequestId;
	}

	private boolean dispatchJsBridge(final String message) {
		if (null != dispatcher) {
			BridgeMessage bridgeMessage = new BridgeMessage(message);
			// An invalid message returns false, which leaves the prompt to the default handling.
			if (bridgeMessage.isValid()) {
				dispatcher.dispatch(bridgeMessage.getMethod(), bridgeMessage.getParams());
				return true;
			}
		} else {
			YouzanLog.w("Dispatcher is Null");
		}

		return false;
	}

	private void openImagePicker() {
		Activity target = getActivity();

		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// If the Activity is gone or no gallery app resolves, the stored file callback is
		// answered with null here.
		if (null != target && intent.resolveActivity(target.getPackageManager()) != null) {
			try {
				// The chosen image reaches the page only once receiveImage is called with the
				// result Intent.
				target.startActivityForResult(intent, getAutoRequestId());
			} catch (ActivityNotFoundException e) {
				Toast.makeText(target, "系统没有相册", Toast.LENGTH_SHORT)
						.show();
				receiveImage(null);
			} catch (Exception e) {
				e.printStackTrace();
				receiveImage(null);
			}
		} else {
			YouzanLog.w("open image pick failed");
			receiveImage(null);
		}
	}

	@Override
	public boolean onShowFileChooser(final WebView webView, final ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
		// Returning true tells WebView the app will answer filePathCallback; openImagePicker
		// answers with null on every failure path, so the chooser is not left waiting.
		webChoosePics(filePathCallback);
		return true;
	}

	public void openFileChooser(final ValueCallback<Uri> valueCallback, final String s) {
		webChoosePic(valueCallback);
	}

	public void openFileChooser(final ValueCallback<Uri> valueCallback, final String s, final String s1) {
		webChoosePic(valueCallback);
	}

	protected final Activity getActivity() {
		return (null != activityRef) ? activityRef.get() : null;
	}

	protected final void webChoosePic(final ValueCallback<Uri> callback) {
		singleFileCallback = callback;
		openImagePicker();
	}

	protected final void webChoosePics(final ValueCallback<Uri[]> callback) {
		multiFileCallback = callback;
		openImagePicker();
	}

	public final void receiveImage(final Intent intent) {
		// If both callbacks are stored, the single-file one is answered and the multi-file one
		// stays stored for a later call.
		if (null != singleFileCallback) {
			Uri uri = (null == intent) ? null : intent.getData();
			singleFileCallback.onReceiveValue(uri);
			singleFileCallback = null;
		} else {
			if (null == multiFileCallback) {
				return;
			}
			// Even the multi-file callback gets at most one URI, built from getDataString; a null
			// intent or null data string is passed on as null.
			Uri[] uriArray = (null == intent || null == intent.getDataString()) ? null : new Uri[]{Uri.parse(intent.getDataString())};
			multiFileCallback.onReceiveValue(uriArray);
			multiFileCallback = null;
		}
	}

	public final void setActivity(final Activity activity) {
		// The weak reference keeps this client from holding the Activity alive; once the Activity
		// is collected, getActivity returns null and the picker answers the callback with null.
		activityRef = new WeakReference<>(activity);
	}

	public final void setAutoRequestId(int requestId) {
		autoRequestId = requestId;
	}

	public final void setDispatcher(final IBridgeDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
}
