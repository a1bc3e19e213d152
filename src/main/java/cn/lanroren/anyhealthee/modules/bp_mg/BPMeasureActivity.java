/*
 * Connects over BLE to the meter whose address, standard name, nickname and picture name arrive as
 * intent extras, and saves each reading it reports. onCreate builds the SFBLE instance with a
 * handler that receives connection state. onResume starts or retries the connection until
 * connected, and the handler asks the device for a reading once a connection is made. A reading
 * passes from bpCallback into the sys, dia and pr fields and then to saveMeasurement. When the
 * FHPInputActivity flag was set, the values go back to the caller at once; otherwise a grade
 * request follows, and its reply closes the screen.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.device.BLPS1688;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bp.ISFBLEBP;
import cn.lanroren.ble.bp.ISFBLEBPDataCallBack;
import cn.lanroren.ble.bp.SFBLEBPEntity;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BPMeasureActivity extends BaseActivity {

    /**
     * Request code for the enable-Bluetooth prompt, matched in onActivityResult.
     */
    private final int enableRequestCode = 1;
    private Intent intent;
    private boolean connected = false;
    /**
     * Set from the FHPInputActivity extra; decides whether a save returns the values to the caller
     * or goes on to grading.
     */
    private boolean fromInput = false;
    /**
     * Becomes true once the server accepts a save and is sent back as IsRefresh; the back button
     * resets it to false first.
     */
    private boolean refreshNeeded = false;

    /**
     * Last reading from the device; each stays 0 until a reading arrives.
     */
    private int sysValue = 0;
    private int diaValue = 0;
    private int prValue = 0;

    private SFBLE      ble;  //蓝牙模块
    private ISFBLEBP   bpDevice;
    private Context    context;
    private TextView titleView;
    private ImageView  backButton;
    private ImageView  deviceImage;
    private TextView   deviceNameView;
    private TextView   stateView;

    private ShareUtil shareUtil;

    /**
     * Kept so saveMeasurement and submitGrade read the same reading; null until the first
     * callback.
     */
    private SFBLEBPEntity.BloodPressureInfos bpInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicesysn);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        intent = getIntent();
        context = getBaseContext();
        fromInput = intent.getBooleanExtra("FHPInputActivity",false);

        shareUtil = new ShareUtil(context,"SFAnyhealthEE");

        initViews();
        bindListeners();

        // The handler holds the activity only weakly, and initDevice runs only when an instance is
        // returned.
        ble = SFBLE.GetInstance(this,new WeakHandler(this));
        if(ble != null){
            initDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bpDevice != null) {
            bpDevice.UnInit();
        }
        ble.SFBLE_UnInit();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Runs on every resume until the handler reports a connection, so coming back from the
        // Bluetooth prompt retries the connection.
        if(!connected){
            int res = ble.SFBLE_Init();
            // 0 connects to the Address extra, 1 reports no Bluetooth support, 2 asks the user to
            // turn Bluetooth on; any other code does nothing.
            switch (res){
                case 0:
                    ble.SFBLE_Connect(intent.getStringExtra("Address"));
                    stateView.setText(R.string.Device_Connecting);
                    break;
                case 1:
                    toast(R.string.Unsupport_Bluetooth);
                    break;
                case 2:
                    Intent enableBTIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBTIntent, enableRequestCode);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Declining to enable Bluetooth closes the screen, since no connection can be made.
        if (resultCode == RESULT_CANCELED && requestCode == enableRequestCode) {
            finish();
        }
    }

    /**
     * 初始化设备
     */
    private void initDevice() {
        // Only the standard name 1688BLPS creates a device; for any other name bpDevice stays null
        // and no reading is ever requested. The standardName extra must be present, or equals is
        // called on null.
        if (intent.getStringExtra("standardName").equals("1688BLPS")) {
            bpDevice = new BLPS1688(ble, bpCallback);
            // The device object also receives the GATT events, so the cast requires it to
            // implement ISFBLEGattCallback.
            ble.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bpDevice);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(getResources().getString(R.string.BP)+getResources().getString(R.string.Measure));
        backButton = (ImageView) findViewById(R.id.imgBack);

        deviceNameView = (TextView) findViewById(R.id.txtDeviceName);
        deviceNameView.setText(intent.getStringExtra("nickName"));
        stateView = (TextView) findViewById(R.id.txtStateInfo);
        deviceImage = (ImageView) findViewById(R.id.imgDevice);
        // The picture is read from the assets folder jkjc using the picName extra.
        deviceImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + intent.getStringExtra("picName")));
    }

    /**
     * 各种部件控件
     */
    private void bindListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    /**
     * 返回
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                if(fromInput){
                    // Leaving through the back button reports no refresh, even after a saved
                    // reading.
                    refreshNeeded = false;
                    returnResult();
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Puts the reading on the intent that started this activity and returns it as the result; the
     * caller reads IsRefresh, SYS, DIA and PR.
     */
    private void returnResult(){
        //处理结果
        Intent intent = getIntent();
        // 把返回数据存入Intent
        intent.putExtra("IsRefresh", refreshNeeded);
        intent.putExtra("SYS",sysValue);
        intent.putExtra("DIA",diaValue);
        intent.putExtra("PR",prValue);

        // 设置返回数据
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * 血压仪回调
     */
    private ISFBLEBPDataCallBack bpCallback = new ISFBLEBPDataCallBack() {

        @Override
        public void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos bloodPressureInfos) {
            // A null report is ignored and leaves the previous values in place.
            bpInfos = bloodPressureInfos;
            if (bpInfos != null) {
                sysValue = bpInfos.getSYS();
                diaValue = bpInfos.getDIA();
                prValue = bpInfos.getPR();
                saveMeasurement();
            }
        }
    };

    /**
     * 保存测量记录
     */
    private void saveMeasurement() {
        // Values are read from bpInfos, which matches the copied fields; iSBLX is 74 here, while
        // the manual entry screen sends 0.
        String strUrl = "method=2011" +
                "&iSJLX=2" +
                "&iSBLX=74" +
                "&iXM=1" +
                "&guid=" + getGUID() +
                "&SYS=" + bpInfos.getSYS() +
                "&DIA=" + bpInfos.getDIA()+
                "&PR=" + bpInfos.getPR();
        SFAccessQueue.getInstance().setOnJsonCall(context, strUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int code, String msgString) {
                toast(msgString);
            }

            public void handleResult(JSONObject res) {

                // Set before branching so the values returned to an input caller report the save.
                refreshNeeded = true;
                if(fromInput){
                    returnResult();
                }else {
                    toast(R.string.Save_Success);
                    submitGrade();
                }
            }
        });
    }

    /**
     * 保存成功 开始评分
     */
    private void submitGrade(){
        // Age is derived from the stored birthDay; khxb defaults to 0 and birthDay to an empty
        // string when not stored.
        String strTemp = "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay",""))
                +"&KHXB="+shareUtil.getIntValue("khxb",0)
                +"&CSRQ="+shareUtil.getStringValue("birthDay","");

        String strUrl = "method=3315" +
                "&iPGLB=4" +
                "&guid=" + getGUID() +
                strTemp +
                "&SYS=" + bpInfos.getSYS() +
                "&DIA=" + bpInfos.getDIA()+
                "&PR=" + bpInfos.getPR();

        SFAccessQueue.getInstance().setOnJsonCall(context, strUrl, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object obj) {
                handleResult((JSONObject) obj);
            }

            @Override
            public void onFailure(int code, String msgString) {
                toast(msgString);
            }

            public void handleResult(JSONObject res) {
                Intent intent = getIntent();
                try{
                    // PG4 is added only when Result is true. The screen closes with RESULT_OK
                    // either way unless parsing throws, in which case it stays open.
                    if(res.getBoolean("Result")){
                        intent.putExtra("PG4",res.getInt("Value"));
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 继承弱引用Handle
     */
    class WeakHandler extends Handler {

        WeakReference activityRef;

        public WeakHandler(BPMeasureActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BPMeasureActivity activity = (BPMeasureActivity) activityRef.get();
            // 21 marks a connection: it sets connected so onResume stops reconnecting, and
            // requests a reading. 22 clears connected so the next resume reconnects.
            switch (msg.what) {
                // connected
                case 21: {
                    connected = true;
                    if (bpDevice != null) {
                        bpDevice.getBloodPressureInfo();
                    }
                    stateView.setText("设备连接成功，点击开始测量");
                    break;
                }
                // disconnected
                case 22: {
                    connected = false;
                    stateView.setText(R.string.Device_DisConnect);
                    break;
                }
            }
        }
    }
}
