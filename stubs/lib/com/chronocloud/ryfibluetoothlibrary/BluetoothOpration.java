package com.chronocloud.ryfibluetoothlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Chronocloud scale SDK's connection class (SDK not available), a BLE central on
 * android.bluetooth: connects to the scale, subscribes to its notify characteristic, writes the
 * app's commands and passes what the scale sends on to the callbacks, on the main thread.
 *
 * The vendor's scale protocol is not known here, so the GATT layout and frames are documented
 * placeholders (multi-byte values big-endian):
 *   service 0000ffa0-0000-1000-8000-00805f9b34fb, write 0000ffa1-..., notify 0000ffa2-...
 *   app to scale: 0x01 = pure guest mode; 0x02 user height age sex = select user (each one byte,
 *     the numbers the app passes as text, e.g. "09", "175", "30", "01").
 *   scale to app: 0x81 state -> onPureGuestMode; 0x82 state -> onSelectUserScale;
 *     0x83 type weight(u16, 0.1 kg) -> onWeight; 0x84 then nine u16 in 0.1 units: weight, infat,
 *     bodyage, bf, bmi, bmr, bone, watrer, sfat -> onTestDataInfo.
 * onConnectSuccess follows once the scale's notifications are on.
 */
@SuppressLint("NewApi")
public class BluetoothOpration {
	private static final UUID SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000ffa1-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000ffa2-0000-1000-8000-00805f9b34fb");
	// Client Characteristic Configuration descriptor (Bluetooth SIG 0x2902)
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BluetoothOprationCallback> callbacks = new ArrayList<BluetoothOprationCallback>();
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;

	public BluetoothOpration(Context context) {
		this.context = context;
	}

	public void addBluetoothOprationCallback(BluetoothOprationCallback callback) {
		synchronized (callbacks) {
			if (!callbacks.contains(callback))
				callbacks.add(callback);
		}
	}

	public void removeBluetoothOprationCallback(BluetoothOprationCallback callback) {
		synchronized (callbacks) {
			callbacks.remove(callback);
		}
	}

	public void connect(BluetoothDevice device) {
		close();
		gatt = device.connectGatt(context, false, gattCallback);
	}

	public void disconnect() {
		if (gatt != null)
			gatt.disconnect();
	}

	public void onDestroy() {
		close();
		synchronized (callbacks) {
			callbacks.clear();
		}
	}

	public void pureGestMode() {
		write(new byte[] { 0x01 });
	}

	public void selectUserScale(String user, String height, String age, String sex) {
		try {
			write(new byte[] { 0x02, (byte) Integer.parseInt(user.trim()), (byte) Integer.parseInt(height.trim()),
					(byte) Integer.parseInt(age.trim()), (byte) Integer.parseInt(sex.trim()) });
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void write(byte[] command) {
		if (gatt == null || writeCharacteristic == null)
			return;
		writeCharacteristic.setValue(command);
		gatt.writeCharacteristic(writeCharacteristic);
	}

	private void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
		writeCharacteristic = null;
	}

	private interface Event {
		void send(BluetoothOprationCallback callback);
	}

	private void post(final Event event) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<BluetoothOprationCallback> targets;
				synchronized (callbacks) {
					targets = new ArrayList<BluetoothOprationCallback>(callbacks);
				}
				for (BluetoothOprationCallback callback : targets) {
					event.send(callback);
				}
			}
		});
	}

	private static int u16(byte[] value, int offset) {
		return ((value[offset] & 0xFF) << 8) | (value[offset + 1] & 0xFF);
	}

	private void handleFrame(byte[] value) {
		if (value == null || value.length < 2)
			return;
		final int state = value[1] & 0xFF;
		switch (value[0] & 0xFF) {
		case 0x81:
			post(new Event() {
				public void send(BluetoothOprationCallback callback) {
					callback.onPureGuestMode(state);
				}
			});
			break;
		case 0x82:
			post(new Event() {
				public void send(BluetoothOprationCallback callback) {
					callback.onSelectUserScale(state);
				}
			});
			break;
		case 0x83:
			if (value.length < 4)
				return;
			final double kg = u16(value, 2) / 10.0;
			post(new Event() {
				public void send(BluetoothOprationCallback callback) {
					callback.onWeight(state, kg);
				}
			});
			break;
		case 0x84:
			if (value.length < 19)
				return;
			String[] v = new String[9];
			for (int i = 0; i < 9; i++) {
				v[i] = String.valueOf(u16(value, 1 + i * 2) / 10.0);
			}
			final TestDataInfo info = new TestDataInfo(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
			post(new Event() {
				public void send(BluetoothOprationCallback callback) {
					callback.onTestDataInfo(info);
				}
			});
			break;
		default:
			break;
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (g != gatt)
				return;
			if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				final Intent intent = new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, g.getDevice());
				close();
				post(new Event() {
					public void send(BluetoothOprationCallback callback) {
						callback.onDisconnected(context, intent);
					}
				});
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE) : null;
			BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY);
			writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE);
			if (notify == null || writeCharacteristic == null) {
				g.disconnect();
				return;
			}
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				g.writeDescriptor(descriptor);
			}
			final Intent intent = new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, g.getDevice());
			post(new Event() {
				public void send(BluetoothOprationCallback callback) {
					callback.onConnectSuccess(context, intent);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			onCharacteristicChanged(g, characteristic, characteristic.getValue());
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
			if (NOTIFY.equals(characteristic.getUuid()))
				handleFrame(value);
		}
	};
}
