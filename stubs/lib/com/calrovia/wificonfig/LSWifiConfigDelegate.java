package com.calrovia.wificonfig;

/**
 * Stand-in for the Calrovia Wi-Fi configuration SDK's result callback (SDK not available); called
 * on the main thread.
 */
public interface LSWifiConfigDelegate {
	void wifiConfigCallBack(LSWifiConfig config, LSWifiConfigCode code);
}
