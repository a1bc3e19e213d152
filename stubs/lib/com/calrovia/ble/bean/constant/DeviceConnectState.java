package com.calrovia.ble.bean.constant;

/**
 * Stand-in for the Calrovia BLE SDK's DeviceConnectState (SDK not available): connection states
 * passed to ReceiveDataCallback. Only the constants the app uses.
 */
public enum DeviceConnectState {
	CONNECTED_SUCCESS, CONNECTED_FAILED, DISCONNECTED
}
