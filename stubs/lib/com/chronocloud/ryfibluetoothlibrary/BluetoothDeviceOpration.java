package com.chronocloud.ryfibluetoothlibrary;

import android.content.Context;

/**
 * Stand-in for the Chronocloud scale SDK's device-management helper (SDK not available). The app
 * creates it next to BluetoothOpration and calls nothing on it.
 */
public class BluetoothDeviceOpration {
	private final Context context;

	public BluetoothDeviceOpration(Context context) {
		this.context = context;
	}
}
