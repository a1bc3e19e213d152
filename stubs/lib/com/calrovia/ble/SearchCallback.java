package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Stand-in for the Calrovia BLE SDK's search callback (SDK not available): called on the main
 * thread once per device seen.
 */
public interface SearchCallback {
	void onSearchResults(LsDeviceInfo lsDeviceInfo);
}
