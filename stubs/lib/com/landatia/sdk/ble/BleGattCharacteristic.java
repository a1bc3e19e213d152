package com.landatia.sdk.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Stand-in for the Landatia BLE SDK's characteristic handle (SDK not available): wraps the
 * android.bluetooth characteristic that BleService reads, writes and subscribes to.
 */
public class BleGattCharacteristic {
	private final BluetoothGattCharacteristic characteristic;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	BluetoothGattCharacteristic getGattCharacteristic() {
		return characteristic;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}

	/**
	 * BluetoothGattCharacteristic.PROPERTY_* bits.
	 */
	public int getProperties() {
		return characteristic.getProperties();
	}

	/**
	 * Sets the value the next requestWriteCharacteristic sends.
	 */
	public boolean setValue(byte[] value) {
		return characteristic.setValue(value);
	}
}
