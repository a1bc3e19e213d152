package com.dortano.bluetoothle;

import java.util.List;

/**
 * Stand-in for the Dortano BG-meter SDK's BLE request interface (SDK not available), implemented
 * by SN_BluetoothLeService. Requests take the meter's address; their outcome arrives as the
 * service's broadcasts.
 */
public interface IBle {
	boolean adapterEnabled();
	boolean requestConnect(String address);
	void disconnect(String address);
	List<BleGattService> getServices(String address);
	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);
	boolean requestIndication(String address, BleGattCharacteristic characteristic);
	boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);
	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
