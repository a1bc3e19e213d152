package cn.lanroren.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * BLE central shared by the measuring and binding screens: scan by device name, connect, discover
 * services, read/write/notify. Results reach the caller's Handler as msg.what:
 *   13 scan timed out without seeing any device, 14 device found (read it with
 *   SFBLE_GetBluetoothDevice), 15 scan timed out, devices seen but none with the name,
 *   21 connected, 22 disconnected (or the connection failed).
 * GATT events go to the ISFBLEGattCallback: 23 services discovered, 24 characteristic value
 * received. The GATT callbacks run on the Bluetooth binder thread.
 *
 * One instance per process: GetInstance hands back the same object with the caller's Context and
 * Handler, so a screen that comes back (onResume) keeps its connection. SFBLE_UnInit closes
 * everything and drops the instance.
 */
@SuppressLint("NewApi")
public class SFBLE
{
	private static final String TAG = "SFBLE";
	// Client Characteristic Configuration descriptor (Bluetooth SIG 0x2902)
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static SFBLE m_Instance;

	private Context context;
	private Handler handler;
	private ISFBLEGattCallback gattCallback;
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private BluetoothDevice foundDevice;

	private String[] scanNames;
	private boolean scanning = false;
	private boolean deviceSeen = false;
	private boolean autoConnect = false;
	private Handler timeoutHandler = new Handler(Looper.getMainLooper());

	private SFBLE()
	{
	}

	/**
	 * handler may be null when the caller needs no messages (the scale and glucose screens).
	 */
	public static synchronized SFBLE GetInstance(Context ctx, Handler h)
	{
		if (m_Instance == null)
			m_Instance = new SFBLE();
		m_Instance.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		m_Instance.handler = h;
		return m_Instance;
	}

	/**
	 * 0: ready; 1: the phone has no Bluetooth LE; 2: Bluetooth is off (the caller asks the user to
	 * turn it on).
	 */
	public int SFBLE_Init()
	{
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			return 1;
		if (getAdapter() == null)
			return 1;
		if (!adapter.isEnabled())
			return 2;
		return 0;
	}

	public void SFBLE_UnInit()
	{
		stopScan();
		timeoutHandler.removeCallbacksAndMessages(null);
		closeGatt();
		gattCallback = null;
		handler = null;
		synchronized (SFBLE.class)
		{
			if (m_Instance == this)
				m_Instance = null;
		}
	}

	public void SFBLE_SetSFBluetoothGattCallback(ISFBLEGattCallback callback)
	{
		gattCallback = callback;
	}

	/**
	 * Scans for a device whose advertised name contains deviceName or, when deviceName is a comma
	 * list ("FITBAND,FITBANDC"), any of its entries. Returns 16 when the scan started, otherwise
	 * the SFBLE_Init code (1 or 2), or -1 when the adapter refused to scan. The first match stops
	 * the scan and posts 14; after timeoutSec seconds without one, 13 or 15 is posted.
	 * connectOnFound connects to the match at once instead of leaving that to the caller.
	 */
	public int SFBLE_StartLeScan(String deviceName, int timeoutSec, boolean connectOnFound)
	{
		int state = SFBLE_Init();
		if (state != 0)
			return state;
		stopScan();
		timeoutHandler.removeCallbacksAndMessages(null);
		scanNames = deviceName.split(",");
		foundDevice = null;
		deviceSeen = false;
		autoConnect = connectOnFound;
		if (!adapter.startLeScan(leScanCallback))
			return -1;
		scanning = true;
		timeoutHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (scanning)
				{
					stopScan();
					sendMessage(deviceSeen ? 15 : 13);
				}
			}
		}, timeoutSec * 1000L);
		return 16;
	}

	public BluetoothDevice SFBLE_GetBluetoothDevice()
	{
		return foundDevice;
	}

	/**
	 * Connects to the device with this address; 21 or 22 follows. An earlier connection is
	 * closed first.
	 */
	public synchronized boolean SFBLE_Connect(String address)
	{
		if (getAdapter() == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address))
			return false;
		closeGatt();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		gatt = device.connectGatt(context, false, bluetoothGattCallback);
		return gatt != null;
	}

	public synchronized boolean SFBLE_Disconnect()
	{
		if (gatt == null)
			return false;
		gatt.disconnect();
		return true;
	}

	public synchronized boolean SFBLE_DiscoverServices()
	{
		return gatt != null && gatt.discoverServices();
	}

	public synchronized BluetoothGattService SFBLE_GetSupportedGattService(UUID uuid)
	{
		return gatt == null ? null : gatt.getService(uuid);
	}

	public BluetoothGattCharacteristic SFBLE_GetCharacteristic(BluetoothGattService service, UUID uuid)
	{
		return service == null ? null : service.getCharacteristic(uuid);
	}

	/**
	 * Writes the characteristic's current value (set by the caller with setValue).
	 */
	public synchronized boolean SFBLE_WriteCharacteristic(BluetoothGattCharacteristic characteristic)
	{
		return gatt != null && characteristic != null && gatt.writeCharacteristic(characteristic);
	}

	/**
	 * Turns notifications or indications on or off: enables them locally and writes value
	 * (ENABLE_NOTIFICATION_VALUE or ENABLE_INDICATION_VALUE; DISABLE_NOTIFICATION_VALUE when
	 * enable is false) to the characteristic's configuration descriptor.
	 */
	public synchronized void SFBLE_SetCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable, byte[] value)
	{
		if (gatt == null || characteristic == null)
			return;
		gatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
		if (descriptor != null)
		{
			descriptor.setValue(enable ? value : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	private BluetoothAdapter getAdapter()
	{
		if (adapter == null)
		{
			BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = manager == null ? null : manager.getAdapter();
		}
		return adapter;
	}

	private void stopScan()
	{
		if (scanning && adapter != null)
			adapter.stopLeScan(leScanCallback);
		scanning = false;
	}

	private synchronized void closeGatt()
	{
		if (gatt != null)
		{
			gatt.close();
			gatt = null;
		}
	}

	private void sendMessage(int what)
	{
		Handler h = handler;
		if (h != null)
			h.sendEmptyMessage(what);
	}

	private void dispatch(int code, BluetoothGattCharacteristic characteristic)
	{
		ISFBLEGattCallback callback = gattCallback;
		if (callback != null)
			callback.onReceive(code, characteristic);
	}

	private boolean nameMatches(String name)
	{
		if (name == null)
			return false;
		for (String n : scanNames)
		{
			if (n.trim().length() > 0 && name.contains(n.trim()))
				return true;
		}
		return false;
	}

	private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			// Results are handled on the main thread, where the timeout runs too.
			timeoutHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!scanning)
						return;
					deviceSeen = true;
					if (!nameMatches(device.getName()))
						return;
					stopScan();
					timeoutHandler.removeCallbacksAndMessages(null);
					foundDevice = device;
					Log.i(TAG, "found " + device.getName() + " " + device.getAddress());
					sendMessage(14);
					if (autoConnect)
						SFBLE_Connect(device.getAddress());
				}
			});
		}
	};

	private BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
		{
			if (g != gatt)
				return;
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED)
			{
				sendMessage(21);
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				closeGatt();
				sendMessage(22);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
				dispatch(23, null);
			else
				Log.w(TAG, "service discovery failed: " + status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic)
		{
			dispatch(24, characteristic);
		}

		// Android 13+ delivers the value separately; it is put on the characteristic, where the
		// device classes read it.
		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value)
		{
			characteristic.setValue(value);
			dispatch(24, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
				dispatch(24, characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status)
		{
			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				characteristic.setValue(value);
				dispatch(24, characteristic);
			}
		}
	};
}
