/*
 * Singleton that holds the BLE protocol the app speaks and wires up the connected device for it.
 * After getInstance fixes the protocol, findServeAndConnectWithType walks the services that
 * SN_BluetoothLeConnection reports for the current device address, picks the write characteristic
 * and enables notifications or indications for that protocol, and for protocol id 2 records the
 * services in a static map. Incoming bytes then go through parserDatas to the parser of the active
 * protocol, and sendCommand writes to a service recorded earlier.
 */
package com.dortano.protocols;

import com.dortano.bluetoothle.BleGattCharacteristic;
import com.dortano.bluetoothle.BleGattService;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.protocols.trividia.TrividiaCharacteristics;
import com.dortano.protocols.trividia.TrividiaServiceEnum;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReceiveProtobufLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * 蓝牙低功耗单例工厂
 */
public class SN_BlueToothBleFactory {
    /**
     * Protocol version and service map are static, so the single instance shares them and they
     * survive changes made through setProtocolVersion.
     */
    private static SN_BlueToothBleFactory instance;
    private static ProtocolVersion protocolVersion;//选择使用协议的版本
    /**
     * Filled only by the id 2 branch of findServeAndConnectWithType and read only by sendCommand.
     */
    private static Map<TrividiaServiceEnum, BleGattService> serviceMap = new HashMap<TrividiaServiceEnum, BleGattService>();

    /**
     * 读取数据通知
     */
    public static final UUID UUID_READ_CHARACTERISTIC_WL = UUID.fromString("0000fec8-0000-1000-8000-00805f9b34fb");

    /**
     * 连接service
     */
    public static final UUID UUID_CONNECT_SERVICE_WL = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    /**
     * 写入数据
     */
    public static final UUID UUID_WRITE_CHARACTERISTIC_WL = UUID.fromString("0000fec7-0000-1000-8000-00805f9b34fb");

    /**
     * 第二端读取数据
     */
    public static final UUID UUID_READ_CHARACTERISTIC_WL1 = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * 第二端连接的service
     */
    public static final UUID UUID_CONNECT_SERVICE_WL1 = UUID.fromString("0000FFE0-0000-1000-8000-00805f9b34fb");

    /**
     * 第二端写入数据
     */
    public static final UUID UUID_WIRTE_CHARACTERISTIC_WL1 = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private SN_BlueToothBleFactory() {

    }

    private SN_BlueToothBleFactory(ProtocolVersion protocolVersion) {
        SN_BlueToothBleFactory.protocolVersion = protocolVersion;
    }

    /**
     * The argument is used only on the first call; later calls return the existing instance and
     * keep the stored version, which only setProtocolVersion can change.
     */
    public static SN_BlueToothBleFactory getInstance(ProtocolVersion protocolVersion) {
        if (instance == null) {
            instance = new SN_BlueToothBleFactory(protocolVersion);
        }
        return instance;
    }

    /**
     * Has no effect before getInstance has created the instance.
     */
    public static void setProtocolVersion(ProtocolVersion protocolVersion) {
        if (instance != null) {
            SN_BlueToothBleFactory.protocolVersion = protocolVersion;
        }
    }

    public void findServeAndConnectWithType() {
        // Cleared first for every protocol id, so services from an earlier device or protocol
        // never reach sendCommand.
        serviceMap.clear();
        switch (protocolVersion.getId()) {
            // Id 0 handles the FFE0 service: its read characteristic FFE1 gets notifications, and
            // the loop stops at the first matching service.
            case 0: {
                SN_BluetoothLeConnection blwl1 = SN_BluetoothLeConnection.getBlueToothBleConnection();
                String mac1 = blwl1.getDeviceAddress();
                Iterator<BleGattService> iterator1 = blwl1.getIBle().getServices(mac1).iterator();
                while (iterator1.hasNext()) {
                    BleGattService bleGattService = iterator1.next();
                    UUID uuid = bleGattService.getUuid();
                    if (uuid.equals(UUID_CONNECT_SERVICE_WL1)) {
                        BleGattCharacteristic bc = bleGattService.getCharacteristic(UUID_READ_CHARACTERISTIC_WL1);
                        BleGattCharacteristic wb = bleGattService.getCharacteristic(UUID_READ_CHARACTERISTIC_WL1);
                        // startCom runs before notifications are requested, for both address
                        // forms.
                        blwl1.startCom();
                        // Addresses starting with 'C' write through FFE2; any other address uses
                        // the FFE1 characteristic for writing as well and also issues an explicit
                        // read of it.
                        if (mac1.charAt(0) == 'C') {
                            BleGattCharacteristic wb1 = bleGattService.getCharacteristic(UUID_WIRTE_CHARACTERISTIC_WL1);
                            blwl1.getIBle().requestCharacteristicNotification(mac1, bc);
                            blwl1.setWriteCharacteristic(wb1);
                        } else {
                            blwl1.setWriteCharacteristic(wb);
                            blwl1.getIBle().requestCharacteristicNotification(mac1, bc);
                            blwl1.getIBle().requestReadCharacteristic(mac1, bc);
                        }
                        break;
                    }
                }
                break;
            }
            // Id 2 does not stop at the first match: it scans every service so the glucose, custom
            // and device-information services can each be recorded.
            case 2: {
                SN_BluetoothLeConnection bltvd = SN_BluetoothLeConnection.getBlueToothBleConnection();
                String mac_tvd = bltvd.getDeviceAddress();
                Iterator<BleGattService> iterator_tvd = bltvd.getIBle().getServices(mac_tvd).iterator();
                BleGattCharacteristic glucose = null;
                while (iterator_tvd.hasNext()) {
                    BleGattService bleGattService = iterator_tvd.next();
                    UUID uuid = bleGattService.getUuid();
                    if (uuid.equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_GLUCOSE_TRVI)) {
                        serviceMap.put(TrividiaServiceEnum.GLUCOSE, bleGattService);
                        glucose = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_TRVI);
                        bltvd.startCom();
                        // On the glucose service, indications go to the write characteristic and
                        // notifications to both notify characteristics.
                        bltvd.getIBle().requestIndication(mac_tvd, glucose);
                        BleGattCharacteristic wb = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CHARACTERISTIC_GLUCOSE_TRVI);
                        bltvd.getIBle().requestCharacteristicNotification(mac_tvd, wb);
                        BleGattCharacteristic ctwb = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CONTEXT_CHARACTERISTIC_GLUCOSE_TRVI);
                        bltvd.getIBle().requestCharacteristicNotification(mac_tvd, ctwb);
                    }
                    // The custom service gets notifications on its notify characteristic and
                    // indications on its write characteristic.
                    if (uuid.equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_CUSTOM_TRVI)) {
                        serviceMap.put(TrividiaServiceEnum.TRIVIDIA_CUSTOM_SERVICE, bleGattService);
                        BleGattCharacteristic rb = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_NOTIFY_CHARACTERISTIC_CUSTOM_TRVI);
                        bltvd.getIBle().requestCharacteristicNotification(mac_tvd, rb);
                        BleGattCharacteristic customwb = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI);
                        bltvd.getIBle().requestIndication(mac_tvd, customwb);
                    }
                    if (uuid.equals(TrividiaCharacteristics.UUID_CONNECT_SERVICE_DEVICEINFO_TRVI)) {
                        // Device information is only recorded; nothing on it is subscribed.
                        serviceMap.put(TrividiaServiceEnum.DEVICEINFOMARTION, bleGattService);

                    }

                }
                break;
            }
            case 3: {
                SN_BluetoothLeConnection blwl = SN_BluetoothLeConnection.getBlueToothBleConnection();
                String mac = blwl.getDeviceAddress();
                // Id 3 returns early when no device address is known, leaving serviceMap empty
                // after the clear above.
                if (mac == null) {
                    return;
                }
                // Exceptions from the service scan are caught, so setup can stop partway while the
                // method still returns normally.
                try {
                    Iterator<BleGattService> iterator = blwl.getIBle().getServices(mac).iterator();
                    while (iterator.hasNext()) {
                        BleGattService bleGattService = iterator.next();
                        UUID uuid = bleGattService.getUuid();
                        if (uuid.equals(UUID_CONNECT_SERVICE_WL)) {
                            BleGattCharacteristic bc = bleGattService.getCharacteristic(UUID_READ_CHARACTERISTIC_WL);
                            // Write characteristic FEC7 is set before startCom, and only then are
                            // indications requested on FEC8.
                            blwl.setWriteCharacteristic(bleGattService.getCharacteristic(UUID_WRITE_CHARACTERISTIC_WL));
                            blwl.startCom();
                            blwl.getIBle().requestIndication(mac, bc);
                            break;
                        }
                    }
                } catch (Exception e) {
                    // 查找服务失败时忽略
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Routes only ids 2 and 3 to their protocol hooks; every other id does nothing.
     */
    public void initBlueToothBleService() {
        switch (protocolVersion.getId()) {
            case 2:
                initTrividiaService();
                break;
            case 3:
                initWlService();
                break;
            default:
                break;
        }
    }


    /**
     * Called once per received byte; id 0 uses SN_ReceiveLib, ids 1 and 3 share the protobuf
     * parser, and bytes for id 2 or any other id are dropped here.
     */
    public void parserDatas(byte b) {
        switch (protocolVersion.getId()) {
            case 0:
                SN_ReceiveLib.receiveParseByte(b);
                break;
            case 1:
            case 3:
                SN_ReceiveProtobufLib.parserReceivedBytes(b);
                break;
            default:
                break;
        }
    }

    /**
     * Works only after a discovery pass with protocol id 2, since only that branch fills
     * serviceMap; otherwise the lookup misses and false is returned.
     */
    public boolean sendCommand(TrividiaServiceEnum trividiaServiceEnum, byte[] value) {
        BleGattService bleGattService = serviceMap.get(trividiaServiceEnum);
        if (bleGattService == null)
            return false;

        BleGattCharacteristic bleGattCharacteristic = null;
        // Enum id 0 writes through the glucose write characteristic and id 2 through the custom
        // one; any other id leaves the characteristic null and returns false.
        switch (trividiaServiceEnum.getId()) {
            case 0:
                bleGattCharacteristic = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_TRVI);
                break;
            case 2:
                bleGattCharacteristic = bleGattService.getCharacteristic(TrividiaCharacteristics.UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI);
                break;
            default:
                break;
        }
        if (bleGattCharacteristic == null)
            return false;
        // True means only that the write request was issued without throwing; the request's own
        // outcome is not checked here.
        try {
            bleGattCharacteristic.setValue(value);
            SN_BluetoothLeConnection bltvd = SN_BluetoothLeConnection.getBlueToothBleConnection();
            bltvd.getIBle().requestWriteCharacteristic(bltvd.getDeviceAddress(), bleGattCharacteristic, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called only from initBlueToothBleService for protocol id 3.
     */
    private void initWlService() {

    }

    /**
     * Called only from initBlueToothBleService for protocol id 2.
     */
    private void initTrividiaService() {

    }
}
