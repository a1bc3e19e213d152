/*
 * Listens for Bluetooth discovery broadcasts. It reports discovery start and finish, and each
 * found device that SN_Device.processNewDevice accepts, as SN_MainMsg messages. Call initial
 * before starting a scan and close afterwards. The registered flag makes both calls safe to
 * repeat.
 */
package com.dortano.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;

/**
 * 蓝牙扫描
 * 
 * 
 */

public class SN_BluetoothScan {
	private Context context = null;
	private boolean registered = false;

	public SN_BluetoothScan(Context context) {
		super();
		this.context = context;
	}

	private IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		return filter;
	}

	/**
	 * 只要执行过 initial，就要执行 close 释放资源。
	 */
	public void close() {
		if (registered) {
			try {
				// Any failure while unregistering is swallowed, so close still clears the flag and
				// can be called freely.
				context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			registered = false;
		}
	}

	/**
	 * 使用前调用该函数 。
	 */
	public void initial() {
		if (!registered) {
			context.registerReceiver(receiver, createIntentFilter());
			registered = true;
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			BlueToothInfo deviceinfo = null;
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 获得已经搜索到的蓝牙设备
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The RSSI is read as a short from the extras and passed to the filter along with
				// the device.
				short rssi = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
				if (SN_Device.processNewDevice(device, rssi)) {
					// Accepted devices are wrapped with their name and RSSI so the handler
					// receives everything in one object.
					deviceinfo = new BlueToothInfo();
					deviceinfo.setDevice(device);
					deviceinfo.setRssi(rssi);
					deviceinfo.setName(device.getName());
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SHOW_NEW_DEVICE,deviceinfo);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_STARTED);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_SEARCH_FINISH);
			}
		}

	};
}
