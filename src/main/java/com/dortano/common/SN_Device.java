/*
 * Keeps one shared Bluetooth device, its RSSI and a BLE flag in static fields, so every instance
 * and caller sees the same values; setDevice writes all three and clearDevice resets them to null,
 * -100 and false.
 */
package com.dortano.common;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class SN_Device {
	private static final String logTag = SN_Device.class.getSimpleName();
	static private boolean bleState = false;

	static private BluetoothDevice device = null;
	
	static private String deviceName = "Dortano";
	static private String deviceSuffix = "83:15:00";
	
	static private int rssi = -100;

	public static boolean isBleDevice() {
		return bleState;
	}

	public static void setBleState(boolean bleState) {
		SN_Device.bleState = bleState;
	}



	/**
	 * Writes the static fields, so each new instance replaces the device and RSSI for every
	 * caller; the BLE flag is left unchanged.
	 */
	public SN_Device(BluetoothDevice _dev, int _rssi) {
		device = _dev;
		rssi = _rssi;
	};
	public static BluetoothDevice getDevice() {
		return device;
	}

	public static int getDeviceRSSI() {
		return rssi;
	}

	public static void setDevice(BluetoothDevice _dev, int _rssi,boolean state) {
		device = _dev;
		rssi = _rssi;
		bleState = state;
	}

	public static void clearDevice() {
		device = null;
		rssi = -100;
		bleState = false;
	}

	
	/**
	 * substring(9) keeps the last three octets of a colon-separated address, e.g.
	 * AA:BB:CC:DD:EE:FF gives DD:EE:FF, which is the form deviceSuffix is compared against.
	 */
	static public boolean processNewDevice(BluetoothDevice pdevice, int _rssi) {
		String bleAddr = pdevice.getAddress();
		bleAddr = bleAddr.substring(9);
		
		try {
			if (bleAddr.equals(deviceSuffix)) {
			}
		}catch (Exception e) {
    		Log.i(logTag, "processDeviceName Exception:" + e);
    		return false;
		}

		return true;
	}


}
