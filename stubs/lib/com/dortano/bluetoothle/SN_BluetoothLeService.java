package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Dortano BG-meter SDK's bound BLE service (SDK not available), a BLE central on
 * android.bluetooth. It passes on what the meter sends as broadcasts, with the action names
 * SN_BluetoothLeConnection listens for:
 *   com.landatia.sdk.ble.gatt_connected, gatt_disconnected, service_discovered (discovery starts by
 *   itself on connect), characteristic_read, characteristic_changed (extra "VALUE" = the bytes),
 *   request_failed (a connect, discovery, read or write that failed), not_supported (no BLE).
 *   device_found is in the filter but not sent: the SDK scans through BluetoothAdapter itself.
 * Every broadcast carries "ADDRESS" (the meter) and, for characteristic events, "UUID". The
 * broadcasts stay inside the app (package set). The manifest declares this service with the
 * AccessKey/SecretKey meta-data that SN_MainHandler.initSDK reads.
 */
@SuppressLint("NewApi")
public class SN_BluetoothLeService extends Service {
	private static final String PREFIX = "com.landatia.sdk.ble.";
	private static final String DEVICE_FOUND = PREFIX + "device_found";
	private static final String GATT_CONNECTED = PREFIX + "gatt_connected";
	private static final String GATT_DISCONNECTED = PREFIX + "gatt_disconnected";
	private static final String SERVICE_DISCOVERED = PREFIX + "service_discovered";
	private static final String CHARACTERISTIC_READ = PREFIX + "characteristic_read";
	private static final String CHARACTERISTIC_CHANGED = PREFIX + "characteristic_changed";
	private static final String REQUEST_FAILED = PREFIX + "request_failed";
	private static final String NOT_SUPPORTED = PREFIX + "not_supported";
	// Client Characteristic Configuration descriptor (Bluetooth SIG 0x2902)
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public class LocalBinder extends Binder {
		public SN_BluetoothLeService getService() {
			return SN_BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private final Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
	private final Set<String> connected = new HashSet<String>();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		synchronized (gatts) {
			for (BluetoothGatt gatt : gatts.values()) {
				gatt.close();
			}
			gatts.clear();
			connected.clear();
		}
		super.onDestroy();
	}

	public IBle getBle() {
		return ble;
	}

	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(DEVICE_FOUND);
		filter.addAction(GATT_CONNECTED);
		filter.addAction(GATT_DISCONNECTED);
		filter.addAction(SERVICE_DISCOVERED);
		filter.addAction(CHARACTERISTIC_READ);
		filter.addAction(CHARACTERISTIC_CHANGED);
		filter.addAction(REQUEST_FAILED);
		filter.addAction(NOT_SUPPORTED);
		return filter;
	}

	private void broadcast(String action, String address, UUID uuid, byte[] value) {
		Intent intent = new Intent(action);
		intent.setPackage(getPackageName());
		intent.putExtra("ADDRESS", address);
		if (uuid != null)
			intent.putExtra("UUID", uuid.toString());
		if (value != null)
			intent.putExtra("VALUE", value);
		sendBroadcast(intent);
	}

	private BluetoothAdapter adapter() {
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		return manager == null ? null : manager.getAdapter();
	}

	private BluetoothGatt gatt(String address) {
		synchronized (gatts) {
			return address == null ? null : gatts.get(address);
		}
	}

	private boolean enable(String address, BleGattCharacteristic characteristic, byte[] cccdValue) {
		BluetoothGatt gatt = gatt(address);
		if (gatt == null || characteristic == null)
			return false;
		BluetoothGattCharacteristic c = characteristic.getGattCharacteristic();
		gatt.setCharacteristicNotification(c, true);
		BluetoothGattDescriptor descriptor = c.getDescriptor(CCCD);
		if (descriptor == null)
			return false;
		descriptor.setValue(cccdValue);
		return gatt.writeDescriptor(descriptor);
	}

	private final IBle ble = new IBle() {
		@Override
		public boolean adapterEnabled() {
			BluetoothAdapter adapter = adapter();
			if (adapter == null || !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				broadcast(NOT_SUPPORTED, null, null, null);
				return false;
			}
			return adapter.isEnabled();
		}

		@Override
		public boolean requestConnect(String address) {
			BluetoothAdapter adapter = adapter();
			if (adapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
				broadcast(REQUEST_FAILED, address, null, null);
				return false;
			}
			BluetoothGatt gatt;
			synchronized (gatts) {
				BluetoothGatt old = gatts.remove(address);
				connected.remove(address);
				if (old != null)
					old.close();
				gatt = adapter.getRemoteDevice(address).connectGatt(SN_BluetoothLeService.this, false, gattCallback);
				if (gatt != null)
					gatts.put(address, gatt);
			}
			if (gatt == null) {
				broadcast(REQUEST_FAILED, address, null, null);
				return false;
			}
			return true;
		}

		@Override
		public void disconnect(String address) {
			BluetoothGatt gatt = gatt(address);
			if (gatt != null)
				gatt.disconnect();
		}

		@Override
		public List<BleGattService> getServices(String address) {
			List<BleGattService> services = new ArrayList<BleGattService>();
			BluetoothGatt gatt = gatt(address);
			if (gatt != null) {
				for (BluetoothGattService service : gatt.getServices()) {
					services.add(new BleGattService(service));
				}
			}
			return services;
		}

		@Override
		public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
			return enable(address, characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		}

		@Override
		public boolean requestIndication(String address, BleGattCharacteristic characteristic) {
			return enable(address, characteristic, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		}

		@Override
		public boolean requestReadCharacteristic(String address, BleGattCharacteristic characteristic) {
			BluetoothGatt gatt = gatt(address);
			return gatt != null && characteristic != null
					&& gatt.readCharacteristic(characteristic.getGattCharacteristic());
		}

		/**
		 * remark is the caller's note for the request; only the characteristic's value is sent.
		 */
		@Override
		public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
			BluetoothGatt gatt = gatt(address);
			return gatt != null && characteristic != null
					&& gatt.writeCharacteristic(characteristic.getGattCharacteristic());
		}
	};

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			String address = gatt.getDevice().getAddress();
			if (gatt(address) != gatt)
				return;
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				synchronized (gatts) {
					connected.add(address);
				}
				broadcast(GATT_CONNECTED, address, null, null);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				boolean wasConnected;
				synchronized (gatts) {
					wasConnected = connected.remove(address);
					gatts.remove(address);
				}
				gatt.close();
				broadcast(wasConnected ? GATT_DISCONNECTED : REQUEST_FAILED, address, null, null);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			String address = gatt.getDevice().getAddress();
			broadcast(status == BluetoothGatt.GATT_SUCCESS ? SERVICE_DISCOVERED : REQUEST_FAILED, address, null, null);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			String address = gatt.getDevice().getAddress();
			if (status == BluetoothGatt.GATT_SUCCESS)
				broadcast(CHARACTERISTIC_READ, address, characteristic.getUuid(), characteristic.getValue());
			else
				broadcast(REQUEST_FAILED, address, characteristic.getUuid(), null);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
			characteristic.setValue(value);
			onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			broadcast(CHARACTERISTIC_CHANGED, gatt.getDevice().getAddress(), characteristic.getUuid(), characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			broadcast(CHARACTERISTIC_CHANGED, gatt.getDevice().getAddress(), characteristic.getUuid(), value);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				broadcast(REQUEST_FAILED, gatt.getDevice().getAddress(), characteristic.getUuid(), null);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				broadcast(REQUEST_FAILED, gatt.getDevice().getAddress(), descriptor.getCharacteristic().getUuid(), null);
		}
	};
}
