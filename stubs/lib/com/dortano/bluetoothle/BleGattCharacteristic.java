package com.dortano.bluetoothle;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Stand-in for the Dortano BG-meter SDK's characteristic handle (SDK not available): wraps the
 * android.bluetooth characteristic that SN_BluetoothLeService reads, writes and subscribes to.
 */
public class BleGattCharacteristic {
	private final BluetoothGattCharacteristic characteristic;

	BleGattCharacteristic(BluetoothGattCharacteristic characteristic) {
		this.characteristic = characteristic;
	}

	BluetoothGattCharacteristic getGattCharacteristic() {
		return characteristic;
	}

	/**
	 * Sets the value the next requestWriteCharacteristic sends.
	 */
	public boolean setValue(byte[] value) {
		return characteristic.setValue(value);
	}
}
