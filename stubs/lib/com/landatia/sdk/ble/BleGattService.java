package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Landatia BLE SDK's service handle (SDK not available): wraps a discovered
 * android.bluetooth service.
 */
public class BleGattService {
	private final BluetoothGattService service;

	BleGattService(BluetoothGattService service) {
		this.service = service;
	}

	public UUID getUuid() {
		return service.getUuid();
	}

	/**
	 * In the order the device lists them.
	 */
	public List<BleGattCharacteristic> getCharacteristics() {
		List<BleGattCharacteristic> list = new ArrayList<BleGattCharacteristic>();
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			list.add(new BleGattCharacteristic(characteristic));
		}
		return list;
	}
}
