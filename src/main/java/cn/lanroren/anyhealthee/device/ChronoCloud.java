/*
 * Fits a body-fat scale, driven through the chronocloud BluetoothOpration library, to the
 * ISFBLEHabitusScale interface. The constructor runs Init, which creates the library objects and
 * registers one callback, and GetScaleData connects to the given address 1 s later. The callback
 * then moves the session along. After connecting it enters pure guest mode, on success it selects
 * a user scale from the stored height and age, and on test data it converts the library's string
 * fields into a ScalesInfo for the data callback. A failure in guest mode or user selection
 * disconnects, and UnInit removes the callback and destroys the library object.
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
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.ScalesInfo;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity.UserInfo;

import com.chronocloud.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.chronocloud.ryfibluetoothlibrary.BluetoothOpration;
import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.entity.User;
import com.chronocloud.ryfibluetoothlibrary.listener.BluetoothOprationCallback;

import java.util.List;

public class ChronoCloud implements ISFBLEHabitusScale {
    /**
     * Static, so all instances share one library object and each Init replaces it for every
     * instance; the callbacks reach it through this field.
     */
    public static BluetoothOpration mBluetoothOpration;
    private ISFBLEHabitusScaleDataCallBack dataCallback;
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    private ScalesInfo scalesInfo;
    private UserInfo userInfo;
    private BluetoothDeviceOpration deviceOpration = null;

    public ChronoCloud(Context c, ISFBLEHabitusScaleDataCallBack cb) {
        this.dataCallback = cb;
        this.context = c;
        Init();
    }

    @SuppressLint("NewApi")
    @Override
    public void GetScaleData(String deviceAddress, UserInfo userInfo) {
        this.userInfo = userInfo;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context
                .BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // The device is looked up now and the connect runs 1 s later. new Handler() needs a
        // Looper, so this must be called on a thread that has one.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mBluetoothOpration.connect(device);
            }
        }, 1000);

    }

    @Override
    public void Init() {
        deviceOpration = new BluetoothDeviceOpration(context);
        mBluetoothOpration = new BluetoothOpration(context);
        // Field initialisers run before the constructor body, so callback is already set when the
        // constructor calls Init.
        mBluetoothOpration.addBluetoothOprationCallback(callback);
    }

    @Override
    public void UnInit() {
        deviceOpration = null;
        mBluetoothOpration.removeBluetoothOprationCallback(callback);
        mBluetoothOpration.disconnect();
        mBluetoothOpration.onDestroy();
    }

    /**
     * BluetoothOprationCallback 回调接口，用来监听业务操作结果的回调
     */
    BluetoothOprationCallback callback = new BluetoothOprationCallback() {
        // 称重中的称重回调
        @Override
        public void onWeight(int code, double kg) {
        }

        // 与体脂秤连接成功回调
        @Override
        public void onConnectSuccess(Context context, Intent intent) {
            dataCallback.onConnectSuccess();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // enter pure guest mode after 1s
                    mBluetoothOpration.pureGestMode();
                }
            }, 1000);
        }

        // 纯净模式回调
        @Override
        public void onPureGuestMode(int code) {
            if (code == 0) {
                // Only heights 100 to 220 and ages 10 to 80 inclusive are sent. Otherwise a toast
                // is shown and no user is selected, though onPureGuestMode is still reported.
                // Height is truncated, so 175.8 sends "175".
                if (mBluetoothOpration != null && userInfo.getdHeight() >= 100 && userInfo.getdHeight() <= 220 && userInfo
                        .getiAge() >= 10 && userInfo.getiAge() <= 80) {
                    mBluetoothOpration.selectUserScale("09", (int) userInfo.getdHeight() + "", userInfo.getiAge() + "",
                            "01");
                } else {
                    Toast.makeText(context, "Age than 9 and less than 81. Height greater than 99 and " +
                            "less than 221", Toast.LENGTH_LONG).show();
                }
                dataCallback.onPureGuestMode(code);
            } else {
                // A nonzero code ends the session by disconnecting; the data callback hears of it
                // only through onDisconnected.
                mBluetoothOpration.disconnect();
            }
        }

        // 退出纯净模式回调
        @Override
        public void onQuitPureGuestMode(int code) {
        }

        // 选择当前的用户回调
        @Override
        public void onSelectUserScale(int code) {
            if (code == 0) {
                dataCallback.onSelectUserScale(code);
            } else {
                mBluetoothOpration.disconnect();
            }
        }

        // 获取当前连接体脂秤的用户信息回调
        @Override
        public void onGetUserInfo(User user) {

        }

        // 同步所有用户信息回调
        @Override
        public void onSelectAllUser(Context context, Intent intent, List<User> userList) {

        }

        // 新建用户回调
        @Override
        public void onCreateNewUser(int code) {

        }

        // 获取用户测量信息回调
        @Override
        public void onSelectUserScale(List<TestDataInfo> testList) {
        }

        // 测量结束回调
        @Override
        public void onTestDataInfo(TestDataInfo testDataInfo) {
            // A new ScalesInfo for each result, so objects handed out earlier are not changed.
            scalesInfo = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
            try {
                // 56 is stored as SBLX for every result from this class, as 75 is in BodyMimi.
                scalesInfo.setSBLX(56);
                scalesInfo.setWEI(Double.parseDouble(testDataInfo.getWeight()));
                scalesInfo.setVL(Double.parseDouble(testDataInfo.getInfat()));
                scalesInfo.setAMB(Double.parseDouble(testDataInfo.getBodyage()));
                // The library returns strings. Percentages become masses by multiplying by weight
                // and dividing by 100, so bf 20 at a weight of 70.0 gives 14.0.
                scalesInfo.setBFM((Double.parseDouble(testDataInfo.getBf()) * Double.parseDouble(testDataInfo.getWeight()))
                        / 100);
                scalesInfo.setBMI(Double.parseDouble(testDataInfo.getBmi()));
                scalesInfo.setBMR(Double.parseDouble(testDataInfo.getBmr()));
                scalesInfo.setBONE(Double.parseDouble(testDataInfo.getBone()));
                // PBF and PBW are kept as fractions, so 20 becomes 0.2.
                scalesInfo.setPBF(Double.parseDouble(testDataInfo.getBf()) / 100);
                scalesInfo.setPBW(Double.parseDouble(testDataInfo.getWatrer()) / 100);
                scalesInfo.setSCF((Double.parseDouble(testDataInfo.getSfat()) * Double.parseDouble(testDataInfo.getWeight
                        ())) / 100);
                scalesInfo.setTBW((Double.parseDouble(testDataInfo.getWatrer()) * Double.parseDouble(testDataInfo
                        .getWeight())) / 100);
                // Mineral mass takes the same form, bone over 100 times weight; for example, 3 at
                // 70.0 gives 2.1.
                scalesInfo.setMINE((Double.parseDouble(testDataInfo.getBone()) / 100) * Double.parseDouble(testDataInfo
                        .getWeight()));
                // Protein is what is left of weight after fat, mineral and water, with 0 as the
                // floor: 70 - 14 - 2.1 - 38.5 = 15.4.
                scalesInfo.setPROT((scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() - scalesInfo
                        .getTBW()) > 0 ? (scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE() - scalesInfo
                        .getTBW()) : 0);
                // Lean mass is weight less fat and mineral, also floored at 0: 70 - 14 - 2.1 =
                // 53.9.
                scalesInfo.setSLM((scalesInfo.getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE()) > 0 ? (scalesInfo
                        .getWEI() - scalesInfo.getBFM() - scalesInfo.getMINE()) : 0);
                // Fat-free mass subtracts only fat mass and has no floor: 70 - 14 = 56.0.
                scalesInfo.setFFM(Double.parseDouble(testDataInfo.getWeight()) - scalesInfo.getBFM());
            } catch (NumberFormatException e) {
                // On a parse failure, an empty result (BMI 0) is passed on instead of the partly
                // filled one, so the caller reports a failed measurement.
                e.printStackTrace();
                scalesInfo = SFBLEHabitusScaleEntity.getInstance().new ScalesInfo();
            }
            dataCallback.onGetScaleData(scalesInfo);
        }

        // 清空用户测量信息回调
        @Override
        public void onDeleteUserScale(int code) {

        }

        // 手机设置体脂秤系统参数回调
        @Override
        public void onResetScaleParam(int code) {

        }

        // 清零回调
        @Override
        public void onZero(int code) {

        }

        // 删除用户回调
        @Override
        public void onDeleteUser(int code) {

        }

        // 更新用户回调
        @Override
        public void onUpdateUser(int code) {

        }

        // 读取蓝牙当前mac地址
        @Override
        public void onReadMacAddress(String macaddress) {

        }

        // 判断用户信息是否已经存在与体脂秤回调
        @Override
        public void onUserIsExist(int code) {

        }

        // 写入用户的编号回调
        @Override
        public void onWriteNumber(int code) {

        }

        // 读取用户的编号回调
        @Override
        public void onReadNumber(String number) {

        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            // Forwards the library's disconnect event as is; unlike BodyMimi, no reconnect is
            // tried here.
            dataCallback.onDisconnected();
        }
    };
}
