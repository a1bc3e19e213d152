package com.calrovia.wificonfig;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Calrovia Wi-Fi configuration SDK (SDK and its native library not available;
 * the activities still load the empty stand-in libLSWifiConfig). The real SDK hands the network
 * name and password to a device in set-up mode and waits for the device to report back. This
 * build has no such link, so no device can report back: an empty network name ends at once with
 * Error, any other attempt ends with TimeOut after CONFIG_TIMEOUT_MS. A new startConfig replaces
 * a running attempt.
 */
public class LSWifiConfig {
	private static final long CONFIG_TIMEOUT_MS = 60000;
	private static LSWifiConfig instance = new LSWifiConfig();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LSWifiConfigDelegate delegate;

	public static LSWifiConfig shared() {
		return instance;
	}

	public void setDelegate(LSWifiConfigDelegate delegate) {
		this.delegate = delegate;
	}

	public void startConfig(String ssid, String password) {
		handler.removeCallbacksAndMessages(null);
		final LSWifiConfigCode code = TextUtils.isEmpty(ssid) ? LSWifiConfigCode.Error : LSWifiConfigCode.TimeOut;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (delegate != null)
					delegate.wifiConfigCallBack(LSWifiConfig.this, code);
			}
		}, code == LSWifiConfigCode.Error ? 0 : CONFIG_TIMEOUT_MS);
	}
}
