package com.calrovia.ble;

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
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Calrovia BLE SDK's manager (SDK not available), a BLE central on
 * android.bluetooth: searches by LE scan, connects to the added device, subscribes to its data
 * characteristic and passes each packet on as PedometerData. Callbacks run on the main thread.
 *
 * The vendor's pedometer protocol is not known here, so the GATT layout and packet format are
 * documented placeholders:
 *   service 0000ffc0-0000-1000-8000-00805f9b34fb, data characteristic 0000ffc1-... (notify);
 *   packet = 1 byte kind (0x01 daily, 0x02 per hour) + records of 17 bytes, big-endian:
 *   utc u32 (epoch s), walkSteps u24, runSteps u24, exerciseTime u16 (min), calories u16
 *   (0.1 kcal), distance u24 (m). Other kinds are ignored.
 * The user profile is kept with the device; the placeholder protocol has no packet for it.
 */
@SuppressLint("NewApi")
public class LsBleManager {
	private static final UUID SERVICE = UUID.fromString("0000ffc0-0000-1000-8000-00805f9b34fb");
	private static final UUID DATA = UUID.fromString("0000ffc1-0000-1000-8000-00805f9b34fb");
	// Client Characteristic Configuration descriptor (Bluetooth SIG 0x2902)
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int RECORD_LENGTH = 17;

	private static LsBleManager instance = new LsBleManager();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Context context;
	private BluetoothAdapter adapter;
	private SearchCallback searchCallback;
	private final Set<String> seen = new HashSet<String>();
	private final List<LsDeviceInfo> measureDevices = new ArrayList<LsDeviceInfo>();
	private PedometerUserInfo pedometerUserInfo;
	private ReceiveDataCallback receiveCallback;
	private final List<BluetoothGatt> gatts = new ArrayList<BluetoothGatt>();
	private final Set<BluetoothGatt> connected = new HashSet<BluetoothGatt>();

	public static LsBleManager getInstance() {
		return instance;
	}

	public boolean initialize(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		return adapter != null;
	}

	/**
	 * Reports every device the scan sees once; the advertisement does not tell the device type,
	 * so deviceTypes and broadcastType do not narrow it.
	 */
	public boolean searchLsDevice(SearchCallback callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
		if (adapter == null || !adapter.isEnabled())
			return false;
		stopSearch();
		seen.clear();
		searchCallback = callback;
		return adapter.startLeScan(scanCallback);
	}

	public boolean stopSearch() {
		if (adapter == null)
			return false;
		adapter.stopLeScan(scanCallback);
		searchCallback = null;
		return true;
	}

	public boolean addMeasureDevice(LsDeviceInfo device) {
		if (device == null || !BluetoothAdapter.checkBluetoothAddress(device.getMacAddress()))
			return false;
		measureDevices.add(device);
		return true;
	}

	public void setPedometerUserInfo(PedometerUserInfo userInfo) {
		pedometerUserInfo = userInfo;
	}

	/**
	 * Connects to every added device; state changes and data go to callback.
	 */
	public boolean startDataReceiveService(ReceiveDataCallback callback) {
		if (adapter == null || measureDevices.isEmpty())
			return false;
		stopDataReceiveService();
		receiveCallback = callback;
		for (LsDeviceInfo device : measureDevices) {
			BluetoothGatt gatt = adapter.getRemoteDevice(device.getMacAddress()).connectGatt(context, false, gattCallback);
			if (gatt != null)
				gatts.add(gatt);
		}
		return !gatts.isEmpty();
	}

	/**
	 * Closes the connections; no callback follows.
	 */
	public boolean stopDataReceiveService() {
		receiveCallback = null;
		for (BluetoothGatt gatt : gatts) {
			gatt.disconnect();
			gatt.close();
		}
		gatts.clear();
		connected.clear();
		return true;
	}

	private void postState(final DeviceConnectState state, final String address) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (receiveCallback != null)
					receiveCallback.onDeviceConnectStateChange(state, address);
			}
		});
	}

	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (searchCallback != null && seen.add(device.getAddress()))
						searchCallback.onSearchResults(new LsDeviceInfo(device.getAddress()));
				}
			});
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (!gatts.contains(gatt))
				return;
			String address = gatt.getDevice().getAddress();
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				connected.add(gatt);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				boolean wasConnected = connected.remove(gatt);
				gatts.remove(gatt);
				gatt.close();
				postState(wasConnected ? DeviceConnectState.DISCONNECTED : DeviceConnectState.CONNECTED_FAILED, address);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			String address = gatt.getDevice().getAddress();
			BluetoothGattService service = gatt.getService(SERVICE);
			BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(DATA);
			if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
				postState(DeviceConnectState.CONNECTED_FAILED, address);
				gatt.disconnect();
				return;
			}
			gatt.setCharacteristicNotification(data, true);
			BluetoothGattDescriptor descriptor = data.getDescriptor(CCCD);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
			postState(DeviceConnectState.CONNECTED_SUCCESS, address);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			onCharacteristicChanged(gatt, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			if (!DATA.equals(characteristic.getUuid()) || value == null || value.length < 1 + RECORD_LENGTH)
				return;
			final PacketProfile profile;
			if (value[0] == 0x01)
				profile = PacketProfile.DAILY_MEASUREMENT_DATA;
			else if (value[0] == 0x02)
				profile = PacketProfile.PER_HOUR_MEASUREMENT_DATA;
			else
				return;
			final List<PedometerData> records = new ArrayList<PedometerData>();
			for (int i = 1; i + RECORD_LENGTH <= value.length; i += RECORD_LENGTH) {
				PedometerData record = new PedometerData();
				record.setUtc(read(value, i, 4));
				record.setWalkSteps((int) read(value, i + 4, 3));
				record.setRunSteps((int) read(value, i + 7, 3));
				record.setExerciseTime((int) read(value, i + 10, 2));
				record.setCalories(read(value, i + 12, 2) / 10.0);
				record.setDistance((int) read(value, i + 14, 3));
				records.add(record);
			}
			final String address = gatt.getDevice().getAddress();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (receiveCallback != null)
						receiveCallback.onReceivePedometerMeasureData(records, profile, address);
				}
			});
		}
	};

	private static long read(byte[] bytes, int offset, int length) {
		long value = 0;
		for (int i = 0; i < length; i++)
			value = (value << 8) | (bytes[offset + i] & 0xFF);
		return value;
	}
}
