/*
 * Manages one Bluetooth RFCOMM link: pairing, connecting, moving data, and tearing the link down,
 * each on its own background thread. Results reach the rest of the app only as SN_MainMsg
 * messages, never as return values. The usual order is pairDevice or connectDevice, then startCom
 * once a connected message arrives, then disconnect and close. startCom sends bytes from the
 * SN_ReportLib send ring and passes received bytes into SN_ReceiveLib. The shared socket and the
 * volatile running flag tie these threads together.
 */
package com.dortano.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.ClsUtils;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

/**
 * 蓝牙的连接 连接设备配对 连接设备取消配对
 */
public class SN_BluetoothConnection {
	private final static String TAG = "SN_BluetoothConnection";
	private final static UUID SPP_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothAdapter bluetoothAdapter = null;
	private static Context context = null;

	private ConnectThread connectThread = null;
	private BluetoothDevice device = null;
	private Thread pairThread = null;
	private Thread receiveThread = null;
	private Thread sendThread = null;
	private Thread comThread = null;
	private BluetoothSocket socket = null;
	private volatile boolean running = false;
	private boolean receiverRegistered = false;

	/**
	 * @param context
	 *            上下文信息
	 * @param bluetoothAdapter
	 *            蓝牙适配器
	 */
	public SN_BluetoothConnection(Context context,
			BluetoothAdapter bluetoothAdapter) {
		super();
		this.context = context;
		this.bluetoothAdapter = bluetoothAdapter;
	}

	/**
	 * 写入数据
	 */
	private boolean writeBuffer(byte[] buffer, int bufferOffset,
			int bufferLength) {
		// Both a missing socket and a cleared running flag count as "not connected", so nothing is
		// written before startCom or after disconnect.
		if (null == socket || !this.running) {
			EventHandler.getInstance().showToast(context, "没有连接，请先连接设备");
			return false;
		} else {
			try {
				OutputStream outputStream = socket.getOutputStream();
				// The span runs past the end of the ring, so it is unrolled into one array. For
				// example, with a 10000-byte buffer, offset 9990 and length 30, bytes 9990 to 9999
				// are copied first, then bytes 0 to 19.
				if ((bufferOffset + bufferLength) > buffer.length) {
					byte[] buffer2 = new byte[bufferLength];
					System.arraycopy(buffer, bufferOffset, buffer2, 0,
							buffer.length - bufferOffset);
					System.arraycopy(buffer, 0, buffer2, buffer.length
							- bufferOffset,
							bufferOffset + bufferLength - buffer.length);
					outputStream.write(buffer2);
				} else {
					outputStream.write(buffer, bufferOffset, bufferLength);
				}
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		// registerReceiver is reached from both connectDevice and pairDevice, and the flag stops
		// the same receiver from being registered twice.
		if (!receiverRegistered) {
			context.registerReceiver(receiver, createIntentFilter());
			receiverRegistered = true;
		}
	}

	private static IntentFilter createIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); // 设备已连接
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 蓝牙设备已断开
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		return filter;
	}

	/**
	 * 关闭服务，释放资源
	 */
	public void close() {
		if (receiverRegistered) {
			context.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
	}

	/**
	 * 连接设备
	 * 
	 * @param device
	 * @return true：开始连接；false：连接线程已在运行
	 */
	public boolean connectDevice(BluetoothDevice device) {
		// connectThread is not cleared when its run ends. Later calls therefore return false until
		// stopconnectDevice, or disconnect, resets it.
		if (connectThread != null) {
			LogUtil.log(TAG, "connectThread is Running");
			return false;
		}
		registerReceiver();
		this.device = device;
		connectThread = new ConnectThread();
		connectThread.start();
		return true;
	}

	/**
	 * 已经连接的情况下，断开连接。
	 */
	public void disconnect() {
		// Teardown runs off the caller's thread. Clearing running first lets the com and receive
		// loops leave on their next check. Closing the socket also makes a blocked read throw,
		// which ends the receive thread.
		Thread shutdownThread = new Thread() {

			@Override
			public void run() {
				LogUtil.log(TAG, "shutdownClient");
				if (SN_ReceiveLib.isRunning()) {
					SN_ReceiveLib.stop();
				}
				if (running) {
					running = false;
				}
				stopconnectDevice();
				if (pairThread != null) {
					pairThread.interrupt();
					pairThread = null;
				}
				if (sendThread != null) {
					sendThread.interrupt();
					sendThread = null;
				}
				if (comThread != null) {
					comThread.interrupt();
					comThread = null;
				}
				if (receiveThread != null) {
					receiveThread.interrupt();
					receiveThread = null;
				}

				if (socket != null) {
					try {
						InputStream fis = socket.getInputStream();
						OutputStream fos = socket.getOutputStream();
						fis.close();
						fos.close();
						socket.close();

					} catch (IOException ex) {
						LogUtil.log(TAG, "shutdownClient Exception:" + ex);
					}
					socket = null;
				}
			}
		};
		shutdownThread.start();
	}

	/**
	 * 获取数据通信转态
	 * 
	 * @return true：数据通信 正在运行；false：数据通信未运行
	 */
	public boolean isComRunning() {
		// All three com threads must exist, the flag must be set, and SN_ReceiveLib must report
		// itself running.
		return (receiveThread != null && sendThread != null && comThread != null && running) ? SN_ReceiveLib
				.isRunning() : false;
	}

	/**
	 * 配对设备
	 */
	public void pairDevice(final BluetoothDevice device) {
		pairThread = new Thread() {
			@Override
			public void run() {
				try {
					registerReceiver();
					String strPin = "";
					int count = 0;
					LogUtil.log(TAG, "pairDevice:" + device.getAddress());
					// Tries at most four times, 5 seconds apart: two tries with PIN "0000", then
					// two with "1234". It stops early once the device reports BOND_BONDED.
					while (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						if (count >= 4) {
							break;
						}
						if (count < 2) {
							strPin = "0000";
						} else {
							strPin = "1234";
						}
						ClsUtils.setPin(device.getClass(), device, strPin);
						ClsUtils.createBond(device.getClass(), device);
						count++;
						Thread.sleep(5000);
					}

					// Failure is reported only when all four tries ran out without bonding. Any
					// exception reports failure straight away.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED
							&& count >= 4) {
						SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_PAIR_FAILED);
					}
				} catch (Exception e) {
					SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_PAIR_FAILED);
					LogUtil.log(TAG, "setPiN failed:" + e);
				}
			}
		};
		pairThread.start();
	}

	@SuppressLint("NewApi")
	private class ConnectThread extends Thread {
		public void run() {
			try {
				LogUtil.log(TAG, "connectThread.run");
				BluetoothSocket socketThread = null;
				// On API 10 and later, an insecure socket is used, with the protocol-specific UUID
				// or, for WL_1, the standard SPP UUID. Older APIs use a secure socket with SPP.
				if (Build.VERSION.SDK_INT >= 10) {
					UUID USE_MY_UUID = UUID
							.fromString("e5b152ed-6b46-09e9-4678-665e9a972cbc");
					if (Consts.protocolVersion == ProtocolVersion.WL_1) {
						USE_MY_UUID = SPP_UUID;
					}
					socketThread = device
							.createInsecureRfcommSocketToServiceRecord(USE_MY_UUID);
				} else {
					socketThread = device
							.createRfcommSocketToServiceRecord(SPP_UUID);
				}
				LogUtil.log(TAG, "connectThread.run connect");
				// The socket is stored before the blocking connect. A disconnect issued during the
				// attempt can therefore close it.
				socket = socketThread;
				socket.connect();
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECTED);
			} catch (Exception e) {
				LogUtil.log(TAG, "connectThread.run Exception:" + e);
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_CONNECT_ERROR);
			}
		}
	}

	public void startCom() {
		if (isComRunning()) {
			return;
		}
		// sendThread runs SN_ReceiveLib, comThread drains the send ring, and receiveThread feeds
		// incoming bytes into SN_ReceiveLib. The flag is set before the threads start.
		running = true;
		sendThread = new Thread() {
			public void run() {
				SN_ReceiveLib.run();
			}
		};
		sendThread.start();
		comThread = new Thread() {
			public void run() {
				// Both pointers are reset when sending starts, so the ring begins empty for each
				// session.
				SN_ReportLib.sendAddPointer = 0;
				SN_ReportLib.sendProcPointer = 0;
				while (running) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					if (SN_ReportLib.sendProcPointer == SN_ReportLib.sendAddPointer) {
						continue;
					}
					int sendProc = SN_ReportLib.sendProcPointer;
					int addPoint = SN_ReportLib.sendAddPointer;
					int sendLength = 0;
					// The ring size is treated as 10000 bytes. For example, proc 9990 and add 20
					// wraps to 30 bytes to send.
					if (sendProc > addPoint) { // 判断是否超过总长度
						sendLength = 10000
								- sendProc
								+ addPoint;
					} else {
						sendLength = addPoint
								- sendProc;
					}
					if (writeBuffer(SN_ReportLib.sendBuffer, sendProc,
							sendLength)) { // 通过蓝牙发送
						// The read pointer moves only after a successful write. A failed write
						// resends the same span on the next pass.
						SN_ReportLib.sendProcPointer = addPoint;
					}
				}
			}
		};
		comThread.start();
		receiveThread = new Thread() {
			public void run() {
				// Each read delivers up to 1024 bytes, and the count read is passed on with the
				// buffer.
				byte[] buffer = new byte[1024];
				int size = 0;
				InputStream is = null;
				while (running) {
					if (socket == null || !running) {
						EventHandler.getInstance().showToast(context,
								"没有连接，请先连接设备");
						break;
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					try {
						is = socket.getInputStream();
					} catch (IOException e) {
						try {
							if (running) {
								is.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						break;
					}
					try {
						size = is.read(buffer);
						SN_ReceiveLib.addRevBuffer(buffer, size, null);
					} catch (IOException e) {
						try {
							if (running) {
								is.close();
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						break;
					}
				}
			}
		};
		receiveThread.start();
		SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_START_COM);
	}

	/**
	 * 停止连接线程
	 */
	public void stopconnectDevice() {
		if (this.connectThread != null) {
			this.connectThread.interrupt();
			this.connectThread = null;
		}
	}

	/**
	 * Only ACL_DISCONNECTED is passed on to the app; the other link and bond events are just
	 * logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				LogUtil.log(TAG, "ACTION_ACL_CONNECTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
					.equals(action)) {
				LogUtil.log(TAG, "ACTION_ACL_DISCONNECT_REQUESTED");
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				LogUtil.log(TAG, "ACTION_ACL_DISCONNECTED");
				SN_MainMsg.sendMsg(SN_MainMsg.MSG_CONNECTION_DEVICE_DISCONNECTED);
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice btDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				LogUtil.log(TAG, "ACTION_BOND_STATE_CHANGED:"
						+ btDevice.getBondState());

				btDevice.getBondState();
			}

		}
	};

	/**
	 * Removes the bond of every bonded device that SN_Device.processNewDevice accepts with RSSI 0,
	 * except the given device, which stays paired.
	 */
	public void unpairDevice(final BluetoothDevice device) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
				try {
					LogUtil.log(TAG, "unpairDevice");
					if (pairedDevices.size() > 0) {
						for (BluetoothDevice iterator : pairedDevices) {
							if (SN_Device.processNewDevice(iterator, 0)) {
								if (!iterator.getAddress().equals(
										device.getAddress())) {
									ClsUtils.removeBond(iterator.getClass(),
											iterator);
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtil.log(TAG, "unpairDevice.Exception:" + e);
				}
			}
		};
		thread.start();
	}
}
