/*
 * Connects to one BLE device through a bound SN_BluetoothLeService and moves data both ways.
 * initBleApplicationService must bind the service first, since mBle is set only when the binding
 * completes; connect then registers the broadcast receiver and requests the connection. Incoming
 * characteristic bytes go from the receiver to SN_ReceiveLib. startCom runs SN_ReceiveLib on one
 * thread and a second thread that drains the SN_ReportLib ring buffer in 20-byte writes. Static
 * fields hold the context, address and characteristics, so every caller of the singleton shares
 * them.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeConnection {
	private final static String TAG = "SN_BluetoothLeConnection";
	public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	private static final int PER_PACKAGE_LEN = 20;
	private static final int SEND_DATA_DELAY = 10;
	/**
	 * Created lazily by either getBlueToothBleConnection overload and never reset.
	 */
	private static SN_BluetoothLeConnection mConnection;

	private static BleGattCharacteristic writeCharacteristic;
	private static BleGattCharacteristic readCharacteristic;

	private static Context mContext;
	private IBle mBle;

	private static String mDeviceAddress;
	private SN_BluetoothLeService mService;

	private Thread procRevBufferThread = null;
	private Thread procSendBufferThread = null;

	private volatile boolean isRunning = false;
	private boolean isBroadCastOpen = false;

	/**
	 * True only when both worker threads exist, the send loop flag is set and SN_ReceiveLib
	 * reports itself running.
	 */
	public boolean isComRunning() {
		if (procRevBufferThread == null || procSendBufferThread == null || !isRunning) {
			return false;
		}
		return SN_ReceiveLib.isRunning();
	}

	public void setWriteCharacteristic(BleGattCharacteristic writeCharacteristic) {
		SN_BluetoothLeConnection.writeCharacteristic = writeCharacteristic;
	}

	/**
	 * Routes service broadcasts by action; every action reads the "UUID" extra first, though only
	 * read and changed values use it.
	 */
	private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {//广播
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle localBundle = intent.getExtras();
			String uuid = localBundle.getString("UUID");

			final String action = intent.getAction();
			EventHandler.getInstance().showToast(mContext, "SN_BluetoothLeConnection action:" + action);
			if ("com.landatia.sdk.ble.device_found".equals(action)) {
				LogUtil.log(TAG, "onServicefound");
			} else if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
				// Marks that the link got far enough that a later request failure no longer
				// triggers the failure message below.
				isBroadCastOpen = true;
			} else if ("com.landatia.sdk.ble.gatt_disconnected".equals(action)) {
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
			} else if ("com.landatia.sdk.ble.service_discovered".equals(action)) {//找寻服务
				SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).findServeAndConnectWithType();
				isBroadCastOpen = true;
			} else if ("com.landatia.sdk.ble.characteristic_read".equals(action)
					|| "com.landatia.sdk.ble.characteristic_changed".equals(action)) {
				byte[] revBuffer = localBundle.getByteArray("VALUE");
				if (revBuffer != null && revBuffer.length > 0) {
					// The UUID goes with the bytes so SN_ReceiveLib can tell which characteristic
					// they came from.
					SN_ReceiveLib.addRevBuffer(revBuffer, revBuffer.length,
							uuid);
				}
			} else if ("com.landatia.sdk.ble.request_failed".equals(action)) {
				// The 4108 message with the address is sent only if no connected or discovered
				// broadcast has arrived since the last close or disconnect.
				if (!isBroadCastOpen) {
					SN_MainMsg.sendMsg(4108, mDeviceAddress);
				}
				LogUtil.log(TAG, "onBLE_REQUEST_FAILED");
			} else if ("com.landatia.sdk.ble.not_supported".equals(action)) {
				LogUtil.log(TAG, "onBLEs_NOT_SUPPORTED");
			}
		}
	};

	/**
	 * mBle is assigned only here, so connect and SendCommand depend on this callback having run;
	 * exceptions during setup are dropped.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			try {
				mService = ((SN_BluetoothLeService.LocalBinder) service).getService();
				mBle = mService.getBle();
				if (mBle != null) {
					mBle.adapterEnabled();
				}
				EventHandler.getInstance().showToast(mContext, "SN_BluetoothLeConnection onServiceConnected");
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mService = null;
			LogUtil.log(TAG, "onServiceDisconnected");
		}
	};

	private SN_BluetoothLeConnection() {
	}

	public void close() {
		if (mContext != null) {
			isBroadCastOpen = false;
		}
	}

	/**
	 * Registers the receiver before requesting the connection so no early broadcast is missed;
	 * always returns true.
	 */
	public boolean connect(String address) {
		mDeviceAddress = address;
		initBleService();
		mBle.requestConnect(mDeviceAddress);
		return true;
	}

	/**
	 * Clearing isRunning ends the send loop, and the interrupts wake any thread inside its 10 ms
	 * sleep. The receiver is unregistered only when mBle exists; any exception is logged and the
	 * rest of the steps are skipped.
	 */
	public void disconnect() {
		try {
			if (SN_ReceiveLib.isRunning()) {
				SN_ReceiveLib.stop();
			}
			if (isRunning) {
				isRunning = false;
			}
			if (procRevBufferThread != null) {
				procRevBufferThread.interrupt();
				procRevBufferThread = null;
			}
			if (procSendBufferThread != null) {
				procSendBufferThread.interrupt();
				procSendBufferThread = null;
			}
			if (mBle != null) {
				mContext.unregisterReceiver(mBleReceiver);
				mBle.disconnect(mDeviceAddress);
			}
			isBroadCastOpen = false;
		} catch (Exception e) {
			LogUtil.log(TAG, "disconnect:" + e);
		}
	}

	public String getDeviceAddress() {
		return mDeviceAddress;
	}

	public IBle getIBle() {
		return this.mBle;
	}

	public static SN_BluetoothLeConnection getBlueToothBleConnection() {
		if (mConnection == null) {
			mConnection = new SN_BluetoothLeConnection();
		}
		return mConnection;
	}

	/**
	 * Replaces the shared static context on every call, even when the instance already exists.
	 */
	public static SN_BluetoothLeConnection getBlueToothBleConnection(Context context) {
		mContext = context;
		if (mConnection == null) {
			mConnection = new SN_BluetoothLeConnection();
		}
		return mConnection;
	}

	public boolean initBleApplicationService() {
		Intent localIntent = new Intent(mContext, SN_BluetoothLeService.class);
		if (mContext.bindService(localIntent, mServiceConnection, 1)) {
			return true;
		}
		LogUtil.log(TAG, "connect errer");
		return false;
	}

	public void initBleService() {
		mContext.registerReceiver(mBleReceiver, SN_BluetoothLeService.getIntentFilter());
	}

	@SuppressLint("NewApi")
	private boolean SendCommand(byte[] writeBuffer) {
		try {
			writeCharacteristic.setValue(writeBuffer);
			mBle.requestWriteCharacteristic(mDeviceAddress, writeCharacteristic, "");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void startCom() {
		// Calling this again while running does nothing, so a second pair of threads is not
		// started.
		if (isComRunning()) {
			return;
		}

		procRevBufferThread = new Thread() {
			@Override
			public void run() {
				SN_ReceiveLib.run();
			}
		};
		procRevBufferThread.start();

		procSendBufferThread = new Thread() {
			@Override
			public void run() {
				byte[] performCommand;
				int startPoint;
				int stopPoint;
				// Both pointers restart at zero, so any bytes still queued from an earlier session
				// are dropped.
				SN_ReportLib.sendAddPointer = 0;
				SN_ReportLib.sendProcPointer = 0;
				while (isRunning) {
					try {
						Thread.sleep(SEND_DATA_DELAY);
					} catch (InterruptedException ie) {
					}
					if (SN_ReportLib.sendProcPointer != SN_ReportLib.sendAddPointer) {
						startPoint = SN_ReportLib.sendProcPointer;
						// The send buffer is a ring of 10000 bytes; send at most one packet up to the wrap or the add pointer
						if (SN_ReportLib.sendProcPointer > SN_ReportLib.sendAddPointer) {
							// Example: proc 9990 and add 5 gives a 10-byte packet, and stopPoint 0
							// wraps the pointer to the start.
							if (10000 - SN_ReportLib.sendProcPointer <= PER_PACKAGE_LEN) {
								performCommand = new byte[10000 - SN_ReportLib.sendProcPointer];
								stopPoint = 0;
							} else {
								stopPoint = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
								performCommand = new byte[PER_PACKAGE_LEN];
							}
						} else {
							// Example: proc 100 and add 130 sends 20 bytes and stops at 120; the
							// next pass sends the last 10 bytes and stops at 130.
							if (SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer < PER_PACKAGE_LEN) {
								performCommand = new byte[SN_ReportLib.sendAddPointer - SN_ReportLib.sendProcPointer];
								stopPoint = startPoint + performCommand.length;
							} else {
								stopPoint = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
								performCommand = new byte[PER_PACKAGE_LEN];
							}
						}
						System.arraycopy(SN_ReportLib.sendBuffer, startPoint, performCommand, 0, performCommand.length);
						if (performCommand != null && SendCommand(performCommand)) {
							// The pointer advances only after a successful write, so bytes are
							// never skipped.
							SN_ReportLib.sendProcPointer = stopPoint;
						}
					}
				}
			}
		};
		// The flag is set here, before the send thread starts executing.
		isRunning = true;
		procSendBufferThread.start();

		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_COM);
	}
}
