/*
 * Connects to a blood-glucose meter through the SN_MainHandler SDK and hands readings to the
 * ISFBLEBGDataCallBack given at construction. The constructor runs Init, which starts the BLE
 * service and logging, sets up the SDK singleton and registers the listener that turns each
 * current reading into a BloodGlucoseInfos. getBloodGlucoseInfo searches, connects to the first
 * matching device after 100 ms, and one second after connecting requests the current test data.
 * The callback passed to readCurrentTestData ignores everything, so readings reach the caller only
 * through the listener registered in Init.
 */
package cn.lanroren.anyhealthee.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.ble.bg.ISFBLEBG;
import cn.lanroren.ble.bg.ISFBLEBGDataCallBack;
import cn.lanroren.ble.bg.SFBLEBGEntity;

import com.lidroid.xutils.util.LogcatHelper;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.ProtocolVersion;

import java.util.Date;

/**
 * 血糖仪操作
 */
public class Dortano implements ISFBLEBG{

    /**
     * SDK singleton fetched in Init; it stays null until then, so UnInit and getBloodGlucoseInfo
     * depend on the constructor having called Init.
     */
    private SN_MainHandler mainHandler = null;
    private ISFBLEBGDataCallBack dataCallback;
    private Context context;
    
    private BluetoothDevice bluetoothDevice;
    /**
     * Latest reading and its time; creatTime is stored but never forwarded to the caller.
     */
    private Double bloodSugar;

    private Date creatTime;

    /**
     * No-argument Handler binds to the looper of the constructing thread, so the delayed connect
     * and read steps run there.
     */
    private Handler handler = new Handler();
    /**
     * Counts connection attempts within one search; reset per call so only the first matching
     * result starts a connection.
     */
    private int connectCount = 0;
    
    public Dortano(Context context, ISFBLEBGDataCallBack callBack){
        this.dataCallback = callBack;
        this.context = context;
        this.Init();
    }

    @Override
    public void Init() {
        SN_BluetoothLeConnection.getBlueToothBleConnection(context).initBleApplicationService();
        //开启日志
        LogcatHelper.getInstance(context).start();
        mainHandler = SN_MainHandler.getBlueToothInstance();
        // The SDK is initialised with protocol WL_1 after the BLE service is started.
        mainHandler.initSDK(this.context, ProtocolVersion.WL_1);
        //血糖数据与设备状态监听
        mainHandler.registerReceiveBloodSugarData(new SC_CurrentDataCallBack() {
            public void handleSyncData(BloodSugarData sugarData) {

            }

            public void handleCurrentData(BloodSugarData sugarData) {

                // The value is widened to double and only BG is filled in; for a reading of 5.6
                // the caller receives a BloodGlucoseInfos with BG 5.6 and no time.
                bloodSugar = (double) sugarData.getBloodSugarValue();
                creatTime = sugarData.getCreatTime();
                // BloodGlucoseInfos is an inner class, so it needs the enclosing SFBLEBGEntity
                // singleton to be created.
                SFBLEBGEntity.BloodGlucoseInfos blg = SFBLEBGEntity.getInstance().new BloodGlucoseInfos();
                blg.setBG(bloodSugar);
                dataCallback.onGetBGInfo(blg);
            }

            @Override
            public void onStatusChange(int i) {
                if (i == 5) { //设备已关机
                    dataCallback.onState(context.getResources().getString(R.string.Device_Shutdown));
                }
            }

            @Override
            public void onReceiveSyncData(Object o) {
                // The SDK delivers untyped payloads; sync data is cast and then dropped because
                // handleSyncData is empty.
                handleSyncData((BloodSugarData) o);
            }

            @Override
            public void onReceiveSucess(Object o) {
                handleCurrentData((BloodSugarData)o);
            }
        });
    }

    @Override
    public void UnInit() {
        mainHandler.disconnectDevice();
        //结束日志
        LogcatHelper.getInstance(context).stop();
    }

    @SuppressLint("NewApi")
    @Override
    public void getBloodGlucoseInfo(final String address) {

        // Reset so each new search may start one fresh connection.
        connectCount = 0;
        mainHandler.searchBlueToothDevice(new SC_BlueToothSearchCallBack() {
            public void handleSearchResult(BlueToothInfo obj) {

                // A result matches when its name contains "Dortano" and either no address was
                // given (null or empty) or its MAC equals the address ignoring case, so "aa:bb"
                // matches "AA:BB".
                if(obj.getName().contains("Dortano")
                        && (address == null || address.isEmpty()
                        || address.equalsIgnoreCase(obj.getDevice().getAddress()))){
                    // Overwritten by every later match, even after a connection was scheduled; the
                    // delayed runnable reads the field when it fires, so it connects to the last
                    // match stored within the 100 ms window.
                    bluetoothDevice = obj.getDevice();
                    // 只连接第一次搜索到的设备
                    if(connectCount < 1) {
                        connectCount++;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Searching stops before the connect call.
                                mainHandler.cancelSearch();
                                // onConnectFeedBack reports success to the caller whatever value i
                                // carries.
                                mainHandler.connectBlueTooth(bluetoothDevice, new SC_BlueToothCallBack() {
                                    @Override
                                    public void onConnectFeedBack(int i) {
                                        //已连接上设备
                                        dataCallback.onConnectSuccess();
                                        // Waits one second after connecting before asking the
                                        // meter for its data.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dataCallback.onState(context.getResources().getString(R.string.Device_Data_synchronization));
                                                mainHandler.readCurrentTestData(new SC_CurrentDataCallBack() {
                                                    public void handleCurrentData(BloodSugarData sugarData) {

                                                    }

                                                    public void handleSyncData(BloodSugarData sugarData) {

                                                    }

                                                    @Override
                                                    public void onStatusChange(int i) {

                                                    }

                                                    @Override
                                                    public void onReceiveSyncData(Object o) {
                                                        handleSyncData((BloodSugarData)o);
                                                    }

                                                    @Override
                                                    public void onReceiveSucess(Object o) {
                                                        handleCurrentData((BloodSugarData)o);
                                                    }
                                                });
                                            }
                                        }, 1000);

                                    }
                                });
                            }
                        }, 100);
                    }
                }
            }

            // Each found device is cast and checked by handleSearchResult.
            @Override
            public void onBlueToothSeaching(Object o) {
                //搜索到设备的回调
                handleSearchResult((BlueToothInfo) o);
            }
        });
    }
}
