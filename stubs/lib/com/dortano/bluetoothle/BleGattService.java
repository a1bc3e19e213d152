package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Stand-in for the Dortano BG-meter SDK's service handle (SDK not available): wraps a discovered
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
	 * null when the service has no characteristic with this UUID.
	 */
	public BleGattCharacteristic getCharacteristic(UUID uuid) {
		BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
		return characteristic == null ? null : new BleGattCharacteristic(characteristic);
	}
}
