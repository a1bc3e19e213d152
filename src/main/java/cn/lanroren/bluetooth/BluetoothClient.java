/*
 * Classic Bluetooth client that scans for a device whose name contains a filter string, pairs with
 * it if needed, and opens an RFCOMM socket to it. startDiscoveryBluetoothDevice registers
 * DeviceReceiver and starts a scan. The receiver stops the scan on the first match, starts bonding
 * if the device is unbonded, and launches a ConnectThread once the device is bonded. ConnectThread
 * posts progress to the Handler using the BluetoothServer state codes and stores the open socket
 * in deviceSocket. onDestoryBTClient tears down the socket and the receiver.
 */
package cn.lanroren.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class BluetoothClient {

	private Context context;
	private UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter adapter;
	private DeviceReceiver receiver;
	/**
	 * Volatile because ConnectThread writes these off the main thread while callers read
	 * deviceSocket; connectSocket holds the attempt in progress, and deviceSocket holds only a
	 * socket that has connected.
	 */
	private volatile BluetoothSocket connectSocket, deviceSocket;
	private Handler handler;
	private String nameFilter; // 名称筛选规则
	private String pin; // 配对的PIN码
	private String deviceAddress; // 设备物理地址
	private int state; // 连接状态
	/**
	 * Set on the first matching device. It suppresses ACTION_NAME_CHANGED handling and stops
	 * ACTION_DISCOVERY_FINISHED from restarting the scan.
	 */
	private boolean isFound = false;
	private volatile boolean destroyed = false;
	private String securityMode; // 安全连接模式

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param handler
	 *            消息处理handler
	 * @param strUUID
	 *            通信信道唯一id
	 * @param nameFilter
	 *            名称过滤
	 * @param securityMode
	 *            安全连接模式
	 */
	public BluetoothClient(Context context, Handler handler, String strUUID, String nameFilter, String securityMode) {
		this.context = context;
		this.handler = handler;
		// UUID.fromString throws IllegalArgumentException for a malformed string, so construction
		// fails instead of keeping the field's initial value.
		this.serviceUuid = UUID.fromString(strUUID);
		this.nameFilter = nameFilter;
		this.state = BluetoothServer.STATE_NONE;
		this.securityMode = securityMode;
	}

	/**
	 * 注册广播接收
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Unregisters any earlier receiver first, so calling startDiscoveryBluetoothDevice again
		// does not leave two receivers handling the same broadcasts.
		unregisterReceiver();
		receiver = new DeviceReceiver();
		context.registerReceiver(receiver, filter);
	}

	/**
	 * 卸载广播接收器
	 */
	private void unregisterReceiver() {
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	/**
	 * 断开连接
	 */
	public void disconnection() {
		if (deviceSocket != null) {
			try {
				deviceSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleared in finally so the field is null even when close throws; later calls then
				// do nothing.
				deviceSocket = null;
			}
		}
	}

	/**
	 * 获取蓝牙通信信道
	 * 
	 * @return 蓝牙通信信道
	 */
	public BluetoothSocket getBluetoothSocket() {
		return deviceSocket;
	}

	/**
	 * 获取蓝牙设备地址
	 * 
	 * @return
	 */
	public String getDeviceAddress() {
		return deviceAddress;
	}

	/**
	 * 获取蓝牙设备名称
	 * 
	 * @return
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * 获取蓝牙状态
	 * 
	 * @return
	 */
	public int getState() {
		return state;
	}

	/**
	 * 关闭所有连结
	 */
	public void onDestoryBTClient() {
		// Set first so that a ConnectThread finishing after this call does not leave deviceSocket
		// open.
		destroyed = true;
		disconnection();
		unregisterReceiver();
	}

	/**
	 * 开始发现设备
	 */
	public void startDiscoveryBluetoothDevice(String strPin) {
		// The receiver applies the PIN only to devices that are not yet bonded; an empty or null
		// PIN means createBond is called alone.
		this.pin = strPin;
		isFound = false;
		destroyed = false;
		state = BluetoothServer.STATE_NONE;
		// Re-fetched on each call because the receiver nulls adapter after a match.
		adapter = BluetoothAdapter.getDefaultAdapter();
		registerReceiver();
		if (!adapter.isDiscovering()) {
			adapter.startDiscovery();
		}
		// Posted right after the scan starts; its code is separate from the BluetoothServer state
		// constants.
		Message message = handler.obtainMessage();
		message.what = 21;
		handler.sendMessage(message);
	}

	private class ConnectThread extends Thread {
		Handler handler;
		BluetoothDevice device;

		ConnectThread(BluetoothDevice device, Handler handler) {
			this.device = device;
			this.handler = handler;
		}

		@Override
		public void run() {
			// STATE_CONNECTING is posted before the 2000 ms sleep, so the handler sees it at least
			// that long before any result.
			Message message = handler.obtainMessage();
			message.what = BluetoothServer.STATE_CONNECTING;
			handler.sendMessage(message);
			try {
				Thread.sleep(2000L);
				// Only the exact, case-sensitive string "Secure" selects
				// createRfcommSocketToServiceRecord; any other value uses the insecure variant.
				if (securityMode.equals("Secure"))
					connectSocket = device.createRfcommSocketToServiceRecord(serviceUuid);
				else
					connectSocket = device.createInsecureRfcommSocketToServiceRecord(serviceUuid);
				// connect blocks until the link is up or it throws.
				connectSocket.connect();
			} catch (Exception e) {
				e.printStackTrace();
				// 连接失败时丢弃信道，按失败上报
				if (connectSocket != null) {
					try {
						connectSocket.close();
					} catch (IOException closeError) {
						closeError.printStackTrace();
					}
					connectSocket = null;
				}
			}
			if (connectSocket == null) {
				disconnection();
				message = handler.obtainMessage();
				message.what = BluetoothServer.STATE_CONNECTFAILED;
			} else {
				message = handler.obtainMessage();
				message.what = BluetoothServer.STATE_CONNECTED;
				// Published only after connect has returned, so getBluetoothSocket never exposes a
				// socket that is still connecting.
				deviceSocket = connectSocket;
				// After teardown the socket is closed and the connect is reported as failed.
				if (destroyed) {
					disconnection();
					message.what = BluetoothServer.STATE_CONNECTFAILED;
				}
			}
			handler.sendMessage(message);
		}
	}

	private String deviceName;

	class DeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 发现设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = bluetoothDevice.getName();
				// Matching is a case-sensitive substring test. Devices that report no name yet are
				// skipped here and may match later through ACTION_NAME_CHANGED.
				if (name != null && name.contains(nameFilter)) {
					isFound = true;
					if (adapter != null) {
						// Cancels discovery before connecting; nulling adapter goes together with
						// setting isFound.
						adapter.cancelDiscovery();
						adapter = null;
					}
					deviceAddress = bluetoothDevice.getAddress();
					// A bonded device connects at once. An unbonded one starts pairing, and its
					// connect waits for ACTION_BOND_STATE_CHANGED to report BOND_BONDED. A device
					// already in BOND_BONDING takes neither branch.
					if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						if (receiver != null) {
							context.unregisterReceiver(receiver);
							receiver = null;
						}
						new ConnectThread(bluetoothDevice, handler).start();
					} else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						try {
							if (!TextUtils.isEmpty(pin)) {
								BluetoothUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
								BluetoothUtils.setPin(bluetoothDevice.getClass(), bluetoothDevice, pin);
							} else {
								BluetoothUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
							}
						} catch (Exception e) {
							// Reflection errors are logged and reported to the handler as a failed
							// connect.
							e.printStackTrace();
							Message message = handler.obtainMessage();
							message.what = BluetoothServer.STATE_CONNECTFAILED;
							handler.sendMessage(message);
						}
					}
				}
			}// 设备取得真实名称
			else if (!isFound && BluetoothDevice.ACTION_NAME_CHANGED.equals(action)) {
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = bluetoothDevice.getName();
				if (name != null && name.contains(nameFilter)) {
					isFound = true;
					if (adapter != null) {
						adapter.cancelDiscovery();
						adapter = null;
					}
					deviceAddress = bluetoothDevice.getAddress();
					if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						if (receiver != null) {
							context.unregisterReceiver(receiver);
							receiver = null;
						}
						new ConnectThread(bluetoothDevice, handler).start();
					} else if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE) {
						try {
							if (!TextUtils.isEmpty(pin)) {
								BluetoothUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
								BluetoothUtils.setPin(bluetoothDevice.getClass(), bluetoothDevice, pin);
							} else {
								BluetoothUtils.createBond(bluetoothDevice.getClass(), bluetoothDevice);
							}
						} catch (Exception e) {
							e.printStackTrace();
							Message message = handler.obtainMessage();
							message.what = BluetoothServer.STATE_CONNECTFAILED;
							handler.sendMessage(message);
						}
					}
				}
			} // 设备绑定状态变化
			else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Handles any matching device that changes bond state, whether or not this scan
				// found it; on BOND_BONDED it drops the receiver and connects.
				BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				String name = bluetoothDevice.getName();
				if (name != null && name.contains(nameFilter)) {
					if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
						try {
							if (receiver != null) {
								context.unregisterReceiver(receiver);
							}
							receiver = null;
							new ConnectThread(bluetoothDevice, handler).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} // 搜索结束，未找到设备则继续搜索
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// adapter is still set here, because it is nulled only when isFound becomes true;
				// a scan that ends without a match starts again.
				if (!isFound)
					adapter.startDiscovery();
			}
		}
	}
}
