package com.dortano.domain;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

/**
 * Stand-in for the Dortano BG-meter SDK's scan result (SDK not available). Serializable because it
 * travels in a Bundle through SN_MainMsg.sendMsg(int, Serializable); that Bundle stays in the
 * process, so the device reference is kept as it is.
 */
public class BlueToothInfo implements Serializable {
	private BluetoothDevice device;
	private String name;
	private int rssi;
	private int type;

	public BluetoothDevice getDevice() {
		return device;
	}

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setType(int type) {
		this.type = type;
	}
}
