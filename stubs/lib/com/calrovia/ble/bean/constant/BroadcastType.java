package com.calrovia.ble.bean.constant;

/**
 * Stand-in for the Calrovia BLE SDK's BroadcastType (SDK not available): which advertisements a
 * search reports (the app asks for ALL). Only the constants the app uses.
 */
public enum BroadcastType {
	ALL
}
