/*
 * Drives a body-composition scale through the landatia BleService and reports its result through
 * the scale data callback. GetScaleData binds the service, registers a broadcast receiver, and
 * retries a connect every 1.5 s until binding has set bleApi. After that, broadcasts for this
 * device address drive the session. On service discovery the user's sex, age and height are
 * written. Each completed write triggers a read of the result characteristic, and each value read
 * goes to parseNewScaleData. A 0x02 frame carries the weight, which is stored and acknowledged. A
 * 0x03 frame carries 61 measured values, which decodeUpdata turns into a ScalesInfo once. UnInit
 * relies on the receiver, binding and bleApi that GetScaleData set up.
 */
package cn.lanroren.anyhealthee.device;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cn.lanroren.anyhealthee.model.UserInfoBean;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.ScalesInfo;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.UserInfo;

import com.landatia.sdk.ble.BleGattCharacteristic;
import com.landatia.sdk.ble.BleGattService;
import com.landatia.sdk.ble.BleService;
import com.landatia.sdk.ble.IBle;

import java.math.BigDecimal;
import java.util.List;

public class BodyMimi implements ISFBLEHabitusScale {
    private ISFBLEHabitusScaleDataCallBack dataCallback;
    private Context context;
    private boolean connected = false;
    private BleService bleService;
    private IBle bleApi;
    private String deviceAddress;
    /**
     * Counts reconnects after a disconnect. parseNewScaleData sets it to 2, so the disconnect it
     * asks for is reported rather than retried.
     */
    private int retryCount = 0;
    /**
     * Lets only the first decoded 0x03 frame reach the callback. Nothing here sets it back to
     * true, so a second GetScaleData on the same instance delivers no further result.
     */
    private boolean firstResult = true;
    private UserInfo userInfo;
    private UserInfoBean userInfoBean;
    /**
     * Selects the parsing branches in the receiver and in handleServices; any other model makes
     * both ignore the device.
     */
    private String deviceModel = "BodyMini";
    /**
     * Set by the first 0x03 frame; a 0x03 frame arriving after that makes this class disconnect.
     */
    private boolean resultReceived;

    /**
     * Filled by handleServices. Until then readResult does nothing, so early write events trigger
     * no reads.
     */
    private BleGattCharacteristic resultCharacteristic;
    private BleGattCharacteristic userCharacteristic;
    private BroadcastReceiver receiver;
    /**
     * Created on the constructing thread's looper, so every delayed connect and read runs there,
     * and UnInit cancels them all with one call.
     */
    private Handler handler = new Handler();
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bleService = ((BleService.LocalBinder) service).getService();
            // bleApi exists only after binding completes. The delayed connect in GetScaleData
            // waits for this.
            bleApi = bleService.getBle();
            if (bleApi != null) {
                bleApi.adapterEnabled();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared; bleApi keeps its last value.
            bleService = null;
        }

    };

    public BodyMimi(Context c, ISFBLEHabitusScaleDataCallBack cb) {
        this.dataCallback = cb;
        this.context = c;
    }

    private void initReceiver() {
        // A new receiver is built on each call, and that instance is the one GetScaleData
        // registers and UnInit unregisters.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Bundle extras = intent.getExtras();
                // The receiver is registered before GetScaleData assigns deviceAddress, so
                // broadcasts that arrive in between are dropped here, as are those whose ADDRESS
                // extra names another device.
                if (deviceAddress == null) {
                    return;
                } else {
                    if (!deviceAddress.equals(extras.getString("ADDRESS"))) {
                        return;
                    }
                }
                if ("com.landatia.sdk.ble.gatt_connected".equals(action)) {
                    connected = true;
                    dataCallback.onConnectSuccess();
                } else if ("com.landatia.sdk.ble.request_failed".equals(action)) {
                    // A failed request is ignored once the link is up. Before that, it ends the
                    // session with onDisconnected.
                    if (connected)
                        return;
                    else {
                        dataCallback.onDisconnected();
                    }
                } else if ("com.landatia.sdk.ble.gatt_disconnected".equals(action)) {

                    // Allows two reconnects: with retryCount at 0 or 1 the link is requested
                    // again, and at 2 the caller is told. For example, a third drop in a row
                    // reports onDisconnected.
                    if (retryCount < 2) {
                        retryCount++;
                        bleApi.requestConnect(deviceAddress);
                    } else {
                        dataCallback.onDisconnected();
                    }
                } else if ("com.landatia.sdk.ble.service_discovered".equals(action)) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            handleServices(bleApi.getServices(deviceAddress));
                        }
                    }, 500);
                } else if ("com.landatia.sdk.ble.characteristic_read".equals(action)
                        || "com.landatia.sdk.ble.characteristic_changed".equals(action)) {
                    // Both read results and change notifications carry the bytes in the VALUE
                    // extra and go through the same parser.
                    byte[] datas = extras.getByteArray("VALUE");
                    if ("BodyMini".equalsIgnoreCase(deviceModel)) {
                        parseNewScaleData(datas);
                    }
                } else if ("com.landatia.sdk.ble.characteristic_notification".equals(action)) {

                } else if ("com.landatia.sdk.ble.characteristic_indication".equals(action)) {

                } else if ("com.landatia.sdk.ble.characteristic_write".equals(action)) {
                    // Every completed write, whether the user-info frame or an acknowledgement, is
                    // followed by a read of the result characteristic. This keeps results being
                    // polled.
                    if ("BodyMini".equalsIgnoreCase(deviceModel)) {
                        readResult();
                    }
                }
            }

        };
    }

    private void handleServices(List<BleGattService> services) {
        // A null service list, or an unknown model below, returns without subscribing or writing
        // anything, so no result read is ever started from here.
        if (services == null)
            return;
        String serviceUuidString = null;
        if ("BodyMini".equalsIgnoreCase(deviceModel)) {
            serviceUuidString = GattAttributes.BLE_NEW_SCALE_SERVICE_UUID;
        }

        if (serviceUuidString == null)
            return;
        // The user info is written as soon as its characteristic is found. The result
        // characteristic may be found later in this loop, before the write completes.
        for (BleGattService service : services) {
            if (serviceUuidString.equalsIgnoreCase(service.getUuid().toString())) {
                for (com.landatia.sdk.ble.BleGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (GattAttributes.BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID.equalsIgnoreCase(characteristic
                            .getUuid().toString())) {
                        // 0x10 is the GATT notify property bit. When it is set, notifications are
                        // enabled and one read is issued at once.
                        if ((characteristic.getProperties() & 0x10) > 0) {
                            bleApi.requestCharacteristicNotification(deviceAddress, characteristic);
                            bleApi.requestReadCharacteristic(deviceAddress, characteristic);
                        }
                    } else if (GattAttributes.BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID
                            .equalsIgnoreCase(characteristic.getUuid().toString())) {
                        resultCharacteristic = characteristic;
                    } else if (GattAttributes.BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID.equalsIgnoreCase(characteristic
                            .getUuid().toString())) {
                        userCharacteristic = characteristic;
                        byte[] data = packageInfoDownData(userInfo);// 发送用户信息
                        // The write is issued from inside the loop. Its completion broadcast then
                        // triggers readResult, which works only if the result characteristic was
                        // stored by that time.
                        writeUserInfo(data);
                    }
                }
            }
        }
    }

    private void writeUserInfo(byte[] data) {
        // The user info and both acknowledgements all go through this one characteristic; anything
        // sent before it is found is dropped.
        if (userCharacteristic == null)
            return;
        userCharacteristic.setValue(data);
        bleApi.requestWriteCharacteristic(deviceAddress, userCharacteristic, "new");
    }

    private void readResult() {
        if (resultCharacteristic != null) {
            bleApi.requestReadCharacteristic(deviceAddress, resultCharacteristic);
        }
    }

    @Override
    public void GetScaleData(String deviceAddress, UserInfo userInfo) {
        this.userInfo = userInfo;
        this.userInfoBean = new UserInfoBean();
        // Age and sex are narrowed to a byte. Height is rounded half up, so 172.5 becomes 173.
        userInfoBean.mAge = (byte) userInfo.getiAge();
        userInfoBean.mHeight = new BigDecimal(userInfo.getdHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        userInfoBean.mGender = (byte) userInfo.getiSex();

        Intent gattServiceIntent = new Intent(context, BleService.class);
        // Binding is asynchronous: bleApi stays null until onServiceConnected runs, which the
        // delayed connect below waits for.
        context.bindService(gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        initReceiver();
        context.registerReceiver(receiver, BleService.getIntentFilter());
        this.deviceAddress = deviceAddress;
        // The first attempt comes after 1.5 s. While bleApi is null, the same runnable re-posts
        // itself every 1.5 s with no limit, until UnInit removes it.
        handler.postDelayed(new Runnable() {
            public void run() {
                // connect device after 1.5s
                if (bleApi == null) {
                    handler.postDelayed(this, 1500);
                    return;
                }
                bleApi.requestConnect(BodyMimi.this.deviceAddress);
            }
        }, 1500);
    }

    @Override
    public void Init() {
    }

    @Override
    public void UnInit() {
        // Pending connect retries and result reads are cancelled first, so none of them runs after
        // bleApi is cleared below.
        handler.removeCallbacksAndMessages(null);
        // bleApi must be set, which needs GetScaleData to have run and the service to have bound;
        // otherwise this throws a NullPointerException.
        bleApi.disconnect(deviceAddress);

        context.unbindService(serviceConnection);
        context.unregisterReceiver(receiver);
        bleApi = null;
        serviceConnection = null;
        receiver = null;
        Log.d("log", "执行了UnInit");
    }

    ;

    /**
     * 解析测量数据
     */
    public ScalesInfo decodeUpdata(byte[] data, UserInfoBean userInfoBean) {
        if (data == null)
            return null;

        try {
            ScalesInfo info = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();

            // The payload holds 61 values of 4 bytes each, starting at offset 4, so at least 248
            // bytes are needed. A shorter array throws and is caught, and an empty result (BMI 0)
            // is returned, so the caller reports a failed measurement.
            int valueCount = 61;
            int i = 0;
            byte sign;
            float[] values = new float[valueCount];
            for (i = 0; i < valueCount; i++) {
                int k = i * 4;
                // Each value takes four bytes: a sign byte, where 1 means negative, then hundreds,
                // units and hundredths. For example, bytes 0, 1, 2, 45 give 100 + 2 + 0.45 =
                // 102.45.
                sign = data[k + 4];
                int hundreds = data[k + 5];
                int units = data[k + 6];
                int hundredths = data[k + 7];

                int hundredsValue = hundreds * 100;
                float magnitude = hundredsValue + units + (float) hundredths / 100;
                if (sign == 1) {
                    values[i] = 0 - magnitude;
                } else {
                    values[i] = magnitude;
                }
            }

            // 75 is stored as SBLX for every result this class decodes; ChronoCloud stores 56.
            info.setSBLX(75);
            // The weight is the string stored by parseNewScaleData from the earlier 0x02 frame. If
            // it does not parse, the exception is caught and an empty result is returned.
            info.setWEI(Float.valueOf(userInfoBean.mBodyInfo.mWeight));
            info.setBFM(values[15]);
            // Percent values are turned into fractions by dividing by 100, so 22.5 becomes 0.225.
            info.setPBF((values[18]) / 100);
            info.setSLM(values[3]);
            info.setTBW(values[12]);
            // The water share is total water over weight; for example, 40.5 / 75.0 = 0.54.
            info.setPBW((values[12]) / info.getWEI());
            info.setVL(values[24]);
            info.setBMI(values[25]);
            info.setBMR(values[28]);
            info.setAMB(values[29]);
            // BONE is value 9 over weight. MINE below keeps value 9 with negatives replaced by 0,
            // and BW keeps it unchanged.
            info.setBONE(values[9] / Float.valueOf(userInfoBean.mBodyInfo.mWeight));
            info.setSMM(values[30]);
            // The low and high fat-mass bounds are percent limits times weight, so 10 at a weight
            // of 70.0 gives 7.0.
            info.setBFM_L(((values[19]) / 100) * Float.parseFloat(userInfoBean.mBodyInfo.mWeight));
            info.setBFM_H((values[20] / 100) * Float.parseFloat(userInfoBean.mBodyInfo.mWeight));
            info.setBMI_L(values[26]);
            info.setBMI_H(values[27]);
            info.setSMM_L(values[31]);
            info.setSMM_H(values[32]);
            info.setC_BFW(values[34]);
            info.setPBF_L((values[19]) / 100);
            info.setPBF_H((values[20]) / 100);
            info.setSLM_STA(values[40]);
            // The score is rounded half up to an integer, so 85.5 becomes 86.
            info.setSCORE(new BigDecimal(values[60]).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            // 去除负数
            info.setMINE(values[9] > 0 ? values[9] : 0);
            info.setPROT(values[6] > 0 ? values[6] : 0);
            info.setBW(values[9]);
            info.setBW_H(values[11]);
            info.setBW_L(values[10]);
            info.setFFBW(values[0]);
            info.setFFBW_H(values[2]);
            info.setFFBW_L(values[1]);
            info.setGW(values[39]);
            info.setSLM_H(values[5]);
            info.setSLM_L(values[4]);
            info.setPROT_H(values[8]);
            info.setPROT_L(values[7]);
            info.setSW(values[36]);
            info.setSW_H(values[38]);
            info.setSW_L(values[37]);
            info.setTBW_H(values[14]);
            info.setTBW_L(values[13]);

            // Fat-free mass is the stored weight minus fat mass (value 15); for example, 70.0 -
            // 14.0 = 56.0.
            info.setFFM(Float.parseFloat(userInfoBean.mBodyInfo.mWeight) - values[15]);

            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
    }

    /**
     * 打包要发送的用户信息
     */
    public byte[] packageInfoDownData(UserInfo info) {
        // An 11-byte frame. Bytes 0 to 3 and 7 to 10 are fixed, byte 4 is 0x30 when sex is 2 and
        // 0x31 otherwise, byte 5 is the age and byte 6 the rounded height.
        byte[] res = new byte[11];
        byte sex = info.getiSex() == 2 ? (byte) 0x30 : (byte) 0x31;
        // Rounded half up, so 175.6 gives 176. Stored in one byte, a value above 127 becomes a
        // negative Java byte but keeps its low 8 bits.
        int dheight = new BigDecimal(info.getdHeight()).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        int height = dheight / 100;
        res[0] = Integer.valueOf(0xBC).byteValue();
        res[1] = Integer.valueOf(0x01).byteValue();
        res[2] = Integer.valueOf(0x81).byteValue();
        res[3] = Integer.valueOf(0x03).byteValue();
        res[4] = sex;
        res[5] = (byte) info.getiAge();
        res[6] = (byte) dheight;
        res[7] = Integer.valueOf(0xD4).byteValue();
        res[8] = Integer.valueOf(0xC6).byteValue();
        res[9] = Integer.valueOf(0xC8).byteValue();
        res[10] = Integer.valueOf(0xD4).byteValue();
        return res;
    }

    /**
     * 解析是否可以测量与反馈测量结束
     */
    public ScalesInfo parseNewScaleData(byte[] data) {
        ScalesInfo info = null;
        // Byte 2 selects the frame kind: 0x02 carries the weight, and 0x03 the full result.
        if (data != null && data.length > 2 && data[2] == 0x02) {
            float weight = parseWeight(data);
            // decodeUpdata later reads this string back as the weight for the 0x03 frame.
            userInfoBean.mBodyInfo.mWeight = String.valueOf(weight);
            // Each frame kind is acknowledged with its code plus 0x80: 0x82 for the weight here,
            // and 0x83 for the result below.
            byte[] resp = buildResultCodeData(0x82);
            writeUserInfo(resp);
            return null;
        } else if (data != null && data.length > 2 && data[2] == 0x03) {
            // A 0x03 frame after one was already handled makes this class disconnect. retryCount
            // is set to 2 first, so the drop is reported instead of retried.
            if (resultReceived) {
                retryCount = 2;
                bleApi.disconnect(deviceAddress);
            }
            byte[] resp = buildResultCodeData(0x83);
            writeUserInfo(resp);
            resultReceived = true;
            // The 0x03 frame is acknowledged every time, but only the first one is decoded and
            // passed to the callback.
            if (firstResult) {
                info = decodeUpdata(data, userInfoBean);
                dataCallback.onGetScaleData(info);
                firstResult = false;
            }
            return info;
        } else if (data != null) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    // read result after 1s
                    readResult();
                }
            }, 1000);
            return info;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                // read result after 0.5s
                readResult();
            }
        }, 500);
        return info;
    }

    /**
     * 生成反馈结果码数据
     */
    public byte[] buildResultCodeData(int code) {
        // The same 8-byte layout is used for every acknowledgement, and only byte 2 varies: code
        // 0x83 gives BC 01 83 00 D4 C6 C8 D4.
        byte[] res = new byte[8];
        res[0] = Integer.valueOf(0xBC).byteValue();
        res[1] = Integer.valueOf(0x01).byteValue();
        res[2] = Integer.valueOf(code).byteValue();
        res[3] = Integer.valueOf(0x00).byteValue();
        res[4] = Integer.valueOf(0xD4).byteValue();
        res[5] = Integer.valueOf(0xC6).byteValue();
        res[6] = Integer.valueOf(0xC8).byteValue();
        res[7] = Integer.valueOf(0xD4).byteValue();
        return res;
    }

    /**
     * 解析重量
     */
    public float parseWeight(byte[] data) {
        float weight = 0f;
        if (data == null || data.length < 5)
            return weight;

        int[] weightBuffer = data == null ? null : SFStringUtil.byteArrayToIntArray(data);
        // Bytes 5, 6 and 7 are hundreds, units and hundredths. The sum is multiplied by 10,
        // rounded and divided again, so 0, 72, 35 give 72.35, then 723.5, then 724, then 72.4.
        weight = Math.round((weightBuffer[5] * 100 + weightBuffer[6] + (float) weightBuffer[7] / 100) * 10)
                / (float) 10.0;

        return weight;
    }
}
