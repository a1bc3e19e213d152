/*
 * Classic Bluetooth server that listens for a single RFCOMM client. start opens a listening socket
 * in the AcceptThread constructor and then runs accept with a 10-second timeout. The result goes
 * to the Handler either as STATE_CONNECTED with the socket in obj, or as STATE_CONNECTFAILED. The
 * listening socket is closed after each attempt. The state codes declared here are also used by
 * BluetoothClient.
 */
package cn.lanroren.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

public class BluetoothServer {
	private BluetoothSocket clientSocket;
	private String serviceName = "PWAccessP";
	private UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private AcceptThread acceptThread;
	/**
	 * Static, so every BluetoothServer instance reads and writes the same state; constructing one
	 * resets it to STATE_NONE.
	 */
	private static int state;
	private String securityMode; // 安全连接模式
	Handler handler;

	BluetoothServerSocket serverSocket;

	public static final int STATE_NONE = 0; // 结束状态
	public static final int STATE_LISTEN = 1; // 监听状态
	public static final int STATE_CONNECTING = 2; // 连接中状态
	public static final int STATE_CONNECTED = 3; // 连接成功状态
	public static final int STATE_STOP = 4; // 停止监听
	public static final int STATE_CONNECTFAILED = 6; // 连接失败状态

	/**
	 * 服务端构造函数
	 * 
	 * @param context
	 *            Context上下文
	 * @param handler
	 *            Handler对象
	 * @param strName
	 *            服务端名称
	 * @param strUUID
	 *            服务端唯一ID
	 * @param securityMode
	 *            安全连接模式
	 */
	public BluetoothServer(Context context, Handler handler, String strName, String strUUID, String securityMode) {
		state = STATE_NONE;
		this.handler = handler;
		this.serviceName = strName;
		this.serviceUuid = UUID.fromString(strUUID);
		this.securityMode = securityMode;
	}

	public void disconnection() {
		if (clientSocket != null) {
			try {
				clientSocket.close();
			} catch (Exception e) {
			}
			clientSocket = null;
		}
	}

	/**
	 * 获取蓝牙通信通道
	 * 
	 * @return 可用蓝牙通信通道
	 */
	public BluetoothSocket getBluetoothSocket() {
		return clientSocket;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		BluetoothServer.state = state;
	}

	/**
	 * 启动服务端异步线程
	 */
	public void start() {
		setState(STATE_LISTEN);
		acceptThread = new AcceptThread();
		acceptThread.start();
	}

	/**
	 * 结束异步线程
	 */
	public void stop() {
		acceptThread.closeServerSocket();
		this.setState(STATE_STOP);
	}

	/**
	 * 服务端异步线程
	 */
	private class AcceptThread extends Thread {

		public AcceptThread() {
			BluetoothServerSocket bluetoothServerSocket = null;
			try {
				// Only "Secure" selects listenUsingRfcommWithServiceRecord. If listening throws,
				// the exception is printed and serverSocket keeps its earlier value.
				if (securityMode.equals("Secure"))
					bluetoothServerSocket = adapter.listenUsingRfcommWithServiceRecord(serviceName, serviceUuid);
				else
					bluetoothServerSocket = adapter.listenUsingInsecureRfcommWithServiceRecord(serviceName, serviceUuid);

				serverSocket = bluetoothServerSocket;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Synchronized on the thread object, so stop() and the finally block of run cannot close
		 * the socket at the same time. Unless the attempt failed, the state becomes
		 * STATE_CONNECTED here, even on a stop, which then overwrites it with STATE_STOP.
		 */
		public synchronized void closeServerSocket() {
			try {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}

				if (state != STATE_CONNECTFAILED)
					setState(STATE_CONNECTED);
			} catch (IOException e) {
				e.printStackTrace();

				// After a failed close it waits 10 ms and tries once more.
				try {
					Thread.sleep(10);
					serverSocket.close();
					serverSocket = null;
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			setName("AcceptThread");

			// 已连接时不再监听
			if (state == STATE_CONNECTED) {
				// Because state is static, a connection recorded through any instance makes this
				// thread exit without accepting.
				return;
			}

			// accept blocks for up to 10000 ms; a timeout throws and is reported as a failed
			// connection.
			try {
				// accept设置超时时间
				clientSocket = serverSocket.accept(10000);

				Message message = handler.obtainMessage();
				message.obj = clientSocket;
				message.what = STATE_CONNECTED;
				handler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				setState(STATE_CONNECTFAILED);
				Message message = handler.obtainMessage();
				message.what = STATE_CONNECTFAILED;
				handler.sendMessage(message);
			} finally {
				// Closing here means one start() accepts at most one client; another connection
				// needs another start().
				closeServerSocket();
			}
		}
	}
}
