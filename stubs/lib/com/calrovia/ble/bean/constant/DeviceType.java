package com.calrovia.ble.bean.constant;

/**
 * Stand-in for the Calrovia BLE SDK's DeviceType (SDK not available): device kinds a search is
 * for. Only the constants the app uses.
 */
public enum DeviceType {
	PEDOMETER
}
