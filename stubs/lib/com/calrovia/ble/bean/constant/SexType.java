package com.calrovia.ble.bean.constant;

/**
 * Stand-in for the Calrovia BLE SDK's SexType (SDK not available): user sex for the pedometer.
 * Only the constants the app uses.
 */
public enum SexType {
	MALE, FEMALE
}
