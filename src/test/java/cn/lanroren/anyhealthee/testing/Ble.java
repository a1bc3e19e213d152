package cn.lanroren.anyhealthee.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.data.DataHelper;

import java.util.UUID;

/** Test helper: the device side of a Bluetooth LE link, played through Robolectric's shadows. */
public final class Ble {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A phone with Bluetooth LE, switched on. */
    public static BluetoothAdapter on() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /** Binds a device as DeviceAllActivity does: it replaces the category's earlier device (kept across tests). */
    public static void bind(String nickName, String standardName, String address, String picName, String category) {
        Application app = RuntimeEnvironment.getApplication();
        DataHelper.deleteDeviceByCateGory(app, category);
        DataHelper.insertDeviceInfo(app, nickName, standardName, address, picName, category, "20-01-01");
    }

    /** Unbinds the category's device (the device table outlives a test). */
    public static void unbind(String category) {
        DataHelper.deleteDeviceByCateGory(RuntimeEnvironment.getApplication(), category);
    }

    /** A service of these characteristics (uuid strings), each with its configuration descriptor. */
    public static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService s = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String c : characteristics) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.fromString(c),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                            | BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(ch);
        }
        return s;
    }

    /** The device at this address accepts the connection the app opened and offers the service. */
    public static BluetoothGatt accept(String address, BluetoothGattService service) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** The device sends a value on the characteristic. */
    public static void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, byte[] value) {
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, value);
    }

    /** The configuration descriptor of a characteristic (what the app wrote to turn notifications on). */
    public static byte[] config(BluetoothGattCharacteristic c) {
        return c.getDescriptor(CCCD).getValue();
    }

    public static byte[] hex(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private Ble() {
    }
}
