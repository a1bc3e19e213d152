/*
 * Runs a Bluetooth LE scan that stops itself after 20 seconds and reports each device that
 * SN_Device.processNewDevice accepts as a BlueToothInfo message. The scan sends a started message,
 * and a finished message when the timed stop ends a scan that is still active.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.SystemClock;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeScan {
	private final static String TAG = "SN_BluetoothLeScan";
	private static final long SCAN_PERIOD = 20000;
	private BluetoothAdapter mBtAdapter = null;
	private Handler mHandler;
	private boolean isScaning = false;
	/**
	 * Tags the delayed stop so a new scan can cancel the pending one.
	 */
	private final Object mScanToken = new Object();

	public SN_BluetoothLeScan(Handler handler, BluetoothAdapter mBtAdapter) {
		super();
		this.mBtAdapter = mBtAdapter;
		mHandler = handler;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (SN_Device.processNewDevice(device,rssi)) {
				LogUtil.log(TAG, "BLE:" + device.getName() + "\n" + device.getAddress() + device.getType() + "bound status" + device.getBondState());
				BlueToothInfo deviceInfo = new BlueToothInfo();
				deviceInfo.setDevice(device);
				deviceInfo.setRssi(rssi);
				// Labels LE devices "BLE:" and classic ones "Classic:"; other types get the bare
				// name, with a null name shown as "null".
				deviceInfo.setName((device.getType() == BluetoothDevice.DEVICE_TYPE_LE)?("BLE:" + device.getName()):((device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)?("Classic:" + device.getName()):(device.getName() + "")));
				deviceInfo.setType(device.getType());
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE, deviceInfo);
			}
		}
	};

	public void scanLeDevice(final boolean enable) {
		if (enable) {
			// Cancelling the earlier stop means a restart always gets a full 20 seconds.
			mHandler.removeCallbacksAndMessages(mScanToken);
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					mBtAdapter.stopLeScan(mLeScanCallback);
					LogUtil.log(TAG, "stopLeScan");
					// After a manual stop isScaning is already false, so the timed stop that still
					// runs sends no finished message.
					if (isScaning) {
						SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH);
					}
					isScaning = false;
				}
			}, mScanToken, SystemClock.uptimeMillis() + SCAN_PERIOD);
			isScaning = true;
			mBtAdapter.startLeScan(mLeScanCallback);
			SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED);
		} else {
			isScaning = false;
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
	}
}
