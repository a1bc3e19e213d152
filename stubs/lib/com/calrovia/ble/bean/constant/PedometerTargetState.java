package com.calrovia.ble.bean.constant;

/**
 * Stand-in for the Calrovia BLE SDK's PedometerTargetState (SDK not available): what a
 * pedometer's goal counts. Only the constants the app uses.
 */
public enum PedometerTargetState {
	STEP
}
