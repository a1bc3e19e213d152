/*
 * Runs one blood glucose reading from a Bluetooth meter and uploads it. onCreate reads the device
 * name, address and standard name from the launching intent and initialises the shared BLE stack.
 * When the standard name contains "Dortano", it asks the Dortano wrapper for a reading. If
 * Bluetooth is off, it first asks the user to enable it and resumes in onActivityResult. The meter
 * callback stores the reading and calls uploadBgRecord; a successful upload puts the value and
 * IsRefresh on the launching intent and finishes with RESULT_OK, while the back key and back arrow
 * finish through finishActivityWithResult.
 */
package cn.lanroren.anyhealthee.modules.blood_glucose;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.device.Dortano;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bg.ISFBLEBG;
import cn.lanroren.ble.bg.ISFBLEBGDataCallBack;
import cn.lanroren.ble.bg.SFBLEBGEntity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BGMeasureActivity extends BaseActivity {
    private TextView titleTxt;
    private ImageView backBtn;

    private SFBLE ble;
    private Intent intentResult;
    /**
     * Request code for the system enable-Bluetooth dialog; onActivityResult matches on it.
     */
    private final int ENABLE_BT = 1;
    private boolean isInit = false; // 蓝牙初始化
    /**
     * True when the launching intent carries FHPInputActivity=true, in which case the save toast
     * is skipped after a successful upload.
     */
    private boolean FromFHP = false;
    /**
     * Set true only after an upload succeeds, and returned to the caller under the IsRefresh
     * extra.
     */
    private boolean IsRefresh = false;
    private String address;
    /**
     * Copy of the latest reading, sent back under the BG extra when the upload succeeds.
     */
    private double BG;

    private ISFBLEBG ISFBLEBG;
    private SFBLEBGEntity.BloodGlucoseInfos bloodGlucoseInfos;

    private ShareUtil share;
    private ImageView imgDevice;
    private TextView txtDeviceName;
    /**
     * This screen's state text. onCreate points it at the view, and the meter callbacks write
     * there.
     */
    private TextView textinfo;
    /**
     * Static, so it is shared by every instance; onCreate overwrites it from the standardName
     * extra and onActivityResult reads it after Bluetooth has been enabled.
     */
    private static String standName;

    // 点击
    private View.OnClickListener onclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack)
                finishActivityWithResult(intentResult);
        }
    };

    /**
     * Receives events from the Dortano wrapper built in onCreate: state and connection events only
     * change the state text, while a reading triggers the upload.
     */
    private ISFBLEBGDataCallBack ISFBLEBGDataCallBack = new ISFBLEBGDataCallBack() {
        @Override
        public void onGetBGInfo(SFBLEBGEntity.BloodGlucoseInfos bloodGlucoseInfos) {
            // The entity is kept because uploadBgRecord reads the value from it, while BG keeps a
            // copy for the result intent.
            BGMeasureActivity.this.bloodGlucoseInfos = bloodGlucoseInfos;
            BG = bloodGlucoseInfos.getBG();
            uploadBgRecord();
        }

        @Override
        public void onState(String s) {
            textinfo.setText(s);
        }

        @Override
        public void onDisconnected() {
            textinfo.setText(R.string.Device_DisConnect);
        }

        @Override
        public void onConnectSuccess() {
            textinfo.setText(R.string.Device_Connected);
        }
    };

    private void initViews() {
        titleTxt = (TextView) findViewById(R.id.txtTitle);// 标题
        titleTxt.setText("血糖");
        backBtn = (ImageView) findViewById(R.id.imgBack);// 返回按钮
        txtDeviceName = (TextView) findViewById(R.id.txtDeviceName);
        txtDeviceName.setText(getIntent().getStringExtra("nickName"));
        textinfo = (TextView) findViewById(R.id.txtStateInfo);
        imgDevice = (ImageView) findViewById(R.id.imgDevice);
        imgDevice.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(this, "jkjc/" + getIntent().getStringExtra("picName")));
    }

    private void bindListeners() {
        backBtn.setOnClickListener(onclick);
    }

    /**
     * Builds the result on the launching intent, so the caller gets back its own extras plus
     * IsRefresh, which stays false unless an upload has succeeded.
     */
    private void finishActivityWithResult(Intent data) {
        data = getIntent();
        data.putExtra("IsRefresh", IsRefresh);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 上传血糖数据
     */
    private void uploadBgRecord() {
        // The measurement time is the phone's current time when the upload starts, formatted as
        // year-month-day and 24-hour time.
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currectdate = new Date();
        // All parameters are joined into one query string; the value is appended from the stored
        // entity in Java's double-to-string form, so a reading of 5.6 gives BS=5.6.
        final String strUrl = "method=2011&iSJLX=3&iSBLX=65&iXM=2&guid=" + getGUID() + "&BS=" + bloodGlucoseInfos.getBG() + "&dtTime=" + dateFormat1.format(currectdate);
        SFAccessQueue.getInstance().setOnJsonCall(this, strUrl, "", true, true, new ISFDataListener() {
            // On success the activity closes at once with RESULT_OK, so one reading per launch
            // reaches the server.
            public void handleResult(JSONObject jResult) {
                IsRefresh = true;
                Intent intent = getIntent();
                if (!FromFHP) {
                    toast(R.string.Save_Success);
                }
                intent.putExtra("BG", BG);               //血糖值
                intent.putExtra("IsRefresh", IsRefresh);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(int code, String desc) {
                // On failure only a toast is shown; the activity stays open and IsRefresh stays
                // false.
                toast(desc);
            }

            @Override
            public void onSuccess(Object object) {
                handleResult((JSONObject) object);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request is handled: OK repeats the start-reading step from
        // onCreate, and cancel closes the screen since no reading can be taken.
        switch (requestCode) {
            case ENABLE_BT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (standName.contains("Dortano")) {
                            textinfo.setText(R.string.Device_Open_BG);
                            ISFBLEBG.getBloodGlucoseInfo(address);
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        finishActivityWithResult(intentResult);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_devicesysn);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        FromFHP = getIntent().getBooleanExtra("FHPInputActivity", false);
        share = new ShareUtil(BGMeasureActivity.this, "SFAnyhealthEE");
        // The meter wrapper below is created only when this BLE instance is non-null.
        ble = SFBLE.GetInstance(this, null);
        standName = getIntent().getStringExtra("standardName");
        address = getIntent().getStringExtra("Address");
        if (null != ble)
            ISFBLEBG = new Dortano(this, ISFBLEBGDataCallBack);
        initViews();
        bindListeners();
        if (!isInit) {
            // Return code 0 starts a reading, 1 shows the unsupported message, 2 asks the user to
            // enable Bluetooth, and any other value does nothing.
            int nRet = ble.SFBLE_Init();
            switch (nRet) {
                case 0:
                    // A reading starts only when the standard name contains "Dortano". Other
                    // devices leave the state text as it is.
                    if (standName.contains("Dortano")) {
                        textinfo.setText(R.string.Device_Open_BG);
                        ISFBLEBG.getBloodGlucoseInfo(address);
                    }
                    break;
                case 1:
                    //此设备不支持BLE 4.0
                    toast(R.string.Unsupport_Bluetooth4_0);
                    // The screen stays open with no reading started.
                    return;
                case 2:
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // The reading resumes in onActivityResult once the user answers the dialog.
                    startActivityForResult(enableIntent, ENABLE_BT);
                    return;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The meter wrapper is released first, then the BLE stack initialised in onCreate.
        ISFBLEBG.UnInit();
        ble.SFBLE_UnInit();
    }

    /**
     * 重写返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gives the same result as the back button. All other keys are passed to
        // super, and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivityWithResult(intentResult);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
