package com.calrovia.ble.bean.constant;

/**
 * Stand-in for the Calrovia BLE SDK's PacketProfile (SDK not available): kinds of pedometer data
 * packet. Only the constants the app uses.
 */
public enum PacketProfile {
	DAILY_MEASUREMENT_DATA, PER_HOUR_MEASUREMENT_DATA
}
