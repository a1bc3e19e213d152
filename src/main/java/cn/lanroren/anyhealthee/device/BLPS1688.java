/*
 * Reads one blood pressure measurement over BLE through the shared SFBLE manager.
 * getBloodPressureInfo only starts service discovery, and the manager then calls onReceive twice:
 * once to subscribe to indications on the measurement characteristic, and once to decode the
 * indicated value. Systolic, diastolic and pulse values go to the data callback, or null if any of
 * them is 255, and the link is then closed. The constructor runs Init, so the manager is set
 * before any call, and UnInit clears it.
 */
package cn.lanroren.anyhealthee.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bp.ISFBLEBP;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

import java.util.UUID;

// 蓝牙血压
@SuppressLint("NewApi")
public class BLPS1688 implements ISFBLEGattCallback, ISFBLEBP {
    private SFBLE bleManager;
    private ISFBLEBPDataCallBack dataCallback;

    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic measurementCharacteristic;
    private byte[] measurementData;

    /**
     * One result object is kept for the life of this instance and filled in place, so each decoded
     * packet overwrites the object handed out before.
     */
    private SFBLEBPEntity.BloodPressureInfos bloodPressureInfos = SFBLEBPEntity.getInstance().new BloodPressureInfos();
    private boolean dataReceived = false;

    public BLPS1688(SFBLE ble, ISFBLEBPDataCallBack cb) {
        this.dataCallback = cb;
        Init(ble);
    }

    @Override
    public void Init(SFBLE ble) {
        this.bleManager = ble;
    }

    @Override
    public void UnInit() {
        this.bleManager = null;

    }

    @Override
    public void getBloodPressureInfo() {
        // Returns at once; the reading is delivered later from onReceive, never from here.
        bleManager.SFBLE_DiscoverServices();
    }

    @Override
    public void onReceive(int code, BluetoothGattCharacteristic characteristic) {
        // 23: services discovered, 24: characteristic data received
        if (code == 23) {
            gattService = bleManager.SFBLE_GetSupportedGattService(UUID
                    .fromString(GattAttributes.BLOOD_PRESSURE_SERVICE));
            if (gattService != null) {
                measurementCharacteristic = bleManager.SFBLE_GetCharacteristic(gattService,
                        UUID.fromString(GattAttributes.BLOOD_PRESSURE_MEAS));

                // Indications rather than notifications are enabled. If the service is not found,
                // nothing is subscribed and this class never calls the data callback.
                bleManager.SFBLE_SetCharacteristicNotification(measurementCharacteristic, true,
                        BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
        } else if (code == 24) {
            if (characteristic.equals(measurementCharacteristic)) {
                measurementData = characteristic.getValue();
                // SFBLETools expands byte 0 into a bit string. A character other than "0" at index
                // 2 means a pulse rate is read, and the character at index 1 picks byte 7 when it
                // is "0", else byte 14.
                if (!SFBLETools.getBitFromByte(SFBLETools.byteArrayToInt(new byte[]{measurementData[0]})).substring(
                        2, 3).equals("0")) {
                    bloodPressureInfos.setPR(SFBLETools.byteArrayToInt(new byte[]{measurementData[SFBLETools.getBitFromByte(
                            SFBLETools.byteArrayToInt(new byte[]{measurementData[0]})).substring(1, 2).equals("0") ? 7 : 14]}));
                } else {
                    // No pulse rate in the packet
                    bloodPressureInfos.setPR(0);
                }
                // Only single bytes are read here: SYS from byte 1, DIA from byte 3 and PR, when
                // flag bit 2 says it is there, from byte 7 (14 after a time stamp).
                bloodPressureInfos.setSYS(SFBLETools.byteArrayToInt(new byte[]{measurementData[1]}));
                bloodPressureInfos.setDIA(SFBLETools.byteArrayToInt(new byte[]{measurementData[3]}));
                // A value of 255 in any of the three fields marks the whole reading invalid, so
                // the callback gets null rather than partial values.
                if (bloodPressureInfos.getPR() == 255 || bloodPressureInfos.getSYS() == 255 || bloodPressureInfos.getDIA() == 255)
                    dataCallback.onGetBPInfo(null);
                else
                    dataCallback.onGetBPInfo(bloodPressureInfos);
                // The link is closed after each decoded packet, whether the callback got values or
                // null.
                bleManager.SFBLE_Disconnect();
            }
        }
    }
}
