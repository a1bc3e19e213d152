package com.calrovia.ble;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * Stand-in for the Calrovia BLE SDK's data callback (SDK not available), called on the main
 * thread. For pedometer packets data is a List&lt;PedometerData&gt;; broadcastId is the device's
 * address.
 */
public interface ReceiveDataCallback {
	void onReceivePedometerMeasureData(Object data, PacketProfile packet, String broadcastId);
	void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId);
}
