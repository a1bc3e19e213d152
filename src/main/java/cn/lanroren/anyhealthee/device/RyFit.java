/*
 * Drives a body-composition scale through the BluetoothOpration library and turns its test results
 * into ScalesInfo records for an ISFBLEHabitusScaleDataCallBack. The constructor runs Init, which
 * creates the library objects and registers operationCallback; GetScaleData stores the user
 * profile and connects to the given address one second later. From there the flow runs through the
 * callback: onConnectSuccess waits a second and requests guest mode, onPureGuestMode sends height,
 * age and sex through selectUserScale, and onTestDataInfo converts the measurement. A nonzero
 * state in either selection step disconnects, and UnInit unregisters the callback and tears the
 * library down.
 */
package cn.lanroren.anyhealthee.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import com.chronocloud.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.chronocloud.ryfibluetoothlibrary.BluetoothOpration;
import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.entity.User;
import com.chronocloud.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.List;

/**
 * 体成分秤设备操作
 */
public class RyFit implements ISFBLEHabitusScale{

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDeviceOpration bluetoothDeviceOpration = null;
    private BluetoothOpration bluetoothOpration;

    private Context context;
    /**
     * Set by GetScaleData and read in onPureGuestMode, so GetScaleData must run before the
     * guest-mode reply arrives.
     */
    private SFBLEHabitusScaleEntity.UserInfo userInfo;
    private ISFBLEHabitusScaleDataCallBack dataCallback;



    /**
     * Rebuilt for every measurement, so no values carry over between readings.
     */
    private SFBLEHabitusScaleEntity.ScalesInfo scalesInfo;

    /**
     * Only connect, disconnect, guest mode, user selection and test data are acted on; the
     * remaining handlers are empty.
     */
    BluetoothOprationCallback operationCallback = new BluetoothOprationCallback() {

        @Override
        public void onWriteNumber(int state) {

        }

        @Override
        public void onWeight(int type, double weight) {

        }

        @Override
        public void onZero(int state) {

        }

        @Override
        public void onUserIsExist(int state) {

        }

        @Override
        public void onUpdateUser(int state) {

        }

        @Override
        public void onTestDataInfo(TestDataInfo testDataInfo) {
            scalesInfo = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
            try {
                scalesInfo.setSBLX(56);
                // All fields arrive as strings; any that fails to parse throws
                // NumberFormatException and jumps to the catch below.
                scalesInfo.setWEI(Double.parseDouble(testDataInfo.getWeight()));
                scalesInfo.setVL(Double.parseDouble(testDataInfo.getInfat()));
                scalesInfo.setAMB(Double.parseDouble(testDataInfo.getBodyage()));
                // Body-fat mass is the fat percentage times weight over 100: bf "20" with weight
                // "70" gives 14.
                scalesInfo.setBFM(Double.parseDouble(testDataInfo.getBf()) * Double.parseDouble(testDataInfo.getWeight()) / 100);
                scalesInfo.setBMI(Double.parseDouble(testDataInfo.getBmi()));
                scalesInfo.setBMR(Double.parseDouble(testDataInfo.getBmr()));
                scalesInfo.setBONE(Double.parseDouble(testDataInfo.getBone()));
                // Percentages are stored as fractions: bf "20" becomes 0.2.
                scalesInfo.setPBF(Double.parseDouble(testDataInfo.getBf()) / 100);
                scalesInfo.setPBW(Double.parseDouble(testDataInfo.getWatrer()) / 100);
                scalesInfo.setSCF(Double.parseDouble(testDataInfo.getSfat()) * Double.parseDouble(testDataInfo.getWeight()) / 100);
                // Total body water in mass units: water "55" at weight 70 gives 38.5.
                scalesInfo.setTBW(Double.parseDouble(testDataInfo.getWatrer()) * Double.parseDouble(testDataInfo.getWeight()) / 100);
                // MINE is derived from the bone value as a percentage of weight, while BONE above
                // keeps the raw value; bone "3" at weight 70 gives 2.1.
                scalesInfo.setMINE(Double.parseDouble(testDataInfo.getBone()) / 100 * Double.parseDouble(testDataInfo.getWeight()));
                // Protein is the remainder, clamped at zero: 70 - 14 - 2.1 - 38.5 = 15.4.
                scalesInfo.setPROT(scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() - scalesInfo.getTBW() > 0 ? scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() - scalesInfo.getTBW() : 0);
                // Lean mass is weight minus fat and MINE, clamped at zero: 70 - 14 - 2.1 = 53.9.
                scalesInfo.setSLM(scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() > 0 ? scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() : 0);
                // Fat-free mass is weight minus BFM without clamping: 70 - 14 = 56.
                scalesInfo.setFFM(Double.parseDouble(testDataInfo.getWeight()) - scalesInfo.getBFM());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // A partly filled object is discarded and an empty ScalesInfo is sent instead, so
                // the caller is notified for every measurement.
                scalesInfo = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
            }

            dataCallback.onGetScaleData(scalesInfo);
        }

        @Override
        public void onSelectUserScale(List<TestDataInfo> list) {

        }

        @Override
        public void onSelectUserScale(int state) {
            // State 0 is passed on to the caller; any other value ends the session by
            // disconnecting.
            if(state==0){
                dataCallback.onSelectUserScale(state);
            }else{
                bluetoothOpration.disconnect();
            }
        }

        @Override
        public void onSelectAllUser(Context context, Intent intent, List<User> list) {

        }

        @Override
        public void onResetScaleParam(int state) {

        }

        @Override
        public void onReadNumber(String number) {

        }

        @Override
        public void onReadMacAddress(String address) {

        }

        @Override
        public void onQuitPureGuestMode(int state) {

        }

        @Override
        public void onPureGuestMode(int state) {
            if(state==0){
                // The profile is sent only for height 100 to 220 and age 10 to 80, both inclusive;
                // height is truncated (175.6 becomes "175") and sex is prefixed with "0" (1
                // becomes "01").
                if(bluetoothOpration!=null && userInfo.getdHeight()>=100 && userInfo.getdHeight()<=220 && userInfo.getiAge()>=10  && userInfo.getiAge()<=80)
                    bluetoothOpration.selectUserScale("09", String.valueOf((int) userInfo.getdHeight()), String.valueOf(userInfo.getiAge()), "0" + userInfo.getiSex());
                else
                    Toast.makeText(context, "Age than 9 and less than 81. Height greater than 99 and less than 221.", Toast.LENGTH_SHORT).show();

                // Reported for state 0 even when the profile was rejected and no selectUserScale
                // was sent.
                dataCallback.onPureGuestMode(state);
            }else{
                bluetoothOpration.disconnect();
            }
        }

        @Override
        public void onGetUserInfo(User user) {

        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            dataCallback.onDisconnected();
        }

        @Override
        public void onDeleteUserScale(int state) {

        }

        @Override
        public void onDeleteUser(int delete_state) {

        }

        @Override
        public void onCreateNewUser(int state) {

        }

        @Override
        public void onConnectSuccess(Context context, Intent intent) {
            dataCallback.onConnectSuccess();
            // Guest mode is requested one second after connection, on a Handler tied to the thread
            // running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothOpration.pureGestMode();
                }
            }, 1000);
        }
    };

    public RyFit(Context context, ISFBLEHabitusScaleDataCallBack callBack){
        this.dataCallback = callBack;
        this.context = context;
        this.Init();
    }

    @SuppressLint("NewApi")
    @Override
    public void GetScaleData(String address, SFBLEHabitusScaleEntity.UserInfo user) {
        this.userInfo = user;
        // getRemoteDevice builds the device from the MAC address without scanning; Android throws
        // IllegalArgumentException for a malformed address.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);

        // The connect waits one second and uses the bluetoothOpration created in Init.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothOpration.connect(device);
            }
        }, 1000);
    }

    @Override
    public void Init() {
        bluetoothDeviceOpration = new BluetoothDeviceOpration(context);
        bluetoothOpration = new BluetoothOpration(context);
        // The same callback instance is removed in UnInit, so it must stay this field.
        bluetoothOpration.addBluetoothOprationCallback(operationCallback);
    }

    @Override
    public void UnInit() {
        this.bluetoothDeviceOpration = null;
        // The callback is removed before disconnect and onDestroy; after UnInit the object needs
        // Init again before GetScaleData can be used.
        bluetoothOpration.removeBluetoothOprationCallback(operationCallback);
        bluetoothOpration.disconnect();
        bluetoothOpration.onDestroy();
    }
}
