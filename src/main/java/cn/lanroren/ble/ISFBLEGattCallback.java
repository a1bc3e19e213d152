package cn.lanroren.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * GATT events that SFBLE passes on to a device protocol class (BLPS1688, FITBAND, HW382H).
 * code 23: services discovered (characteristic is null);
 * code 24: a characteristic value arrived from the device, by notification, indication or read.
 */
public interface ISFBLEGattCallback
{
	public void onReceive(int code, BluetoothGattCharacteristic characteristic);
}
