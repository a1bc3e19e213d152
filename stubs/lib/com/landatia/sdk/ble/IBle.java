package com.landatia.sdk.ble;

import java.util.List;

/**
 * Stand-in for the Landatia BLE SDK's request interface (SDK not available), implemented by
 * BleService. Requests take the device's address; their outcome arrives as the service's
 * broadcasts.
 */
public interface IBle {
	boolean adapterEnabled();
	boolean requestConnect(String address);
	void disconnect(String address);
	List<BleGattService> getServices(String address);
	boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);
	boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic);
	boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
