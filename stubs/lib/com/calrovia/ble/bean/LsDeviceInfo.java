package com.calrovia.ble.bean;

/**
 * Stand-in for the Calrovia BLE SDK's search result (SDK not available): a device LsBleManager saw
 * while searching.
 */
public class LsDeviceInfo {
	private final String macAddress;

	public LsDeviceInfo(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getMacAddress() {
		return macAddress;
	}
}
