/*
 * Shows the peripherals read from a bundled JSON asset as an expandable list grouped by category,
 * and binds the device the user taps. The click listener stores the tapped device's standardName,
 * category and tag map in fields. It then either opens a dedicated activity, binds the phone
 * pedometer at once, or starts a Bluetooth scan. SFBLE reports scan and connect progress through
 * the handler, which connects on discovery and binds on connection, directly or after the
 * bracelet's own bind callback. bindDevice replaces the stored device of that category, resets
 * today's step data for some devices and finishes. onCreate must build the lists and the SFBLE
 * instance before onResume fills the list and checks Bluetooth.
 */
package cn.lanroren.anyhealthee.me.mydevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.DeviceAllAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.LocalService;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.device.FITBAND;
import cn.lanroren.anyhealthee.device.HW382H;
import cn.lanroren.anyhealthee.device.lsi5s.GetInfo_i5s_Activity;
import cn.lanroren.anyhealthee.device.lss5.Bind_s5_Activity;
import cn.lanroren.anyhealthee.device.maibobo.Bind_9804_Activity;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.pedometer.DataManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：设备列表及绑定界面
 */
public class DeviceAllActivity extends BaseActivity {
    private TextView titleText;
    private ImageView backImage;
    public ExpandableListView expandableListView;
    private DeviceAllAdapter adapter;
    private String intentCategory;
    /**
     * Each title here has the child list at the same index in childLists, because every title
     * added in setupList is paired with exactly one filterByCategory call.
     */
    private List<String> groupTitles;//组名列表
    private List<List<DeviceDataInfo.DeviceDataInfos>> childLists;//组别下的成员列表
    private List<DeviceDataInfo.DeviceDataInfos> deviceInfos;
    /**
     * Filled from the tapped row's tag; bindDevice reads nickName, standardName, picName and
     * category from it.
     */
    private HashMap<String, String> selectedDeviceInfo;
    private List<DeviceDataInfo.DeviceDataInfos> peripherals;
    private int retryCount = 0;

    private String standardName;
    private String category;

    private String bindDate;
    /**
     * Set by the handler when a device is found and saved by bindDevice as the bound device's
     * address; the phone pedometer path stores an empty string instead.
     */
    private String address;
    private SFBLE bluetooth;                                    //蓝牙对象
    private BluetoothDevice bluetoothDevice;                    //设备对象
    private ISFBLEBracelet bracelet;                            //手环数据接口
    /**
     * Set by isOpenBlueTooth on every resume and by onActivityResult; the click listener refuses
     * Bluetooth devices while it is false.
     */
    private boolean bluetoothEnabled = false;                   //记录蓝牙是否可用

    private Intent intent;

    /**
     * 说明：传递数据/UI操作类
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogUtil.removeDialog(DeviceAllActivity.this);
            switch (msg.what) {
                case 13:
                    toast("扫描超时");
                    break;
                case 14://device found
                    // The found device's address is kept in a field so bindDevice can store it
                    // after the connection succeeds, and a new progress dialog replaces the one
                    // just removed.
                    bluetoothDevice = bluetooth.SFBLE_GetBluetoothDevice();
                    address = bluetoothDevice.getAddress();
                    bluetooth.SFBLE_Connect(address);
                    DialogUtil.showProgressDialog(DeviceAllActivity.this, R.anim.progress_circular, "蓝牙连接中");
                    break;
                case 15:
                    toast("设备未找到");
                    break;
                case 21:
                    toast("连接成功");

                    // Sport devices other than "My Mambo" must first pass the bracelet's own bind
                    // exchange, whose outcome arrives in braceletCallback.onBindBracelet. Every
                    // other device is stored as soon as the connection succeeds.
                    if (category.equals("sport") && !standardName.equals("My Mambo"))
                        bracelet.BindBracelet();
                    else {
                        bindDevice();
                    }
                    break;


                default:
                    break;
            }
        }
    };

    /**
     * 监听器
     */
    //设备选中监听器
    public View.OnClickListener bindOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //获取HashMap对象
            selectedDeviceInfo = (HashMap<String, String>) v.getTag();
            standardName = selectedDeviceInfo.get("standardName");
            category = selectedDeviceInfo.get("category");
            // Three names open their own binding activities and do nothing further here. The phone
            // pedometer is bound without Bluetooth, and every other name goes through the scan,
            // connect and bind flow below.
            switch (standardName) {

                case "BP06D2":
                    gotoActivity(Bind_9804_Activity.class);//血压计
                    break;

                case "LSI5S":
                    gotoActivity(GetInfo_i5s_Activity.class);
                    break;

                case "LS_S5":
                    gotoActivity(Bind_s5_Activity.class);
                    break;

                case "手机计步":

                    // A sport binding already exists, so the user must confirm, because rebinding
                    // clears today's step data; without one the pedometer binds immediately.
                    if (DataHelper.queryDeviceByCategory(DeviceAllActivity.this,"sport") != null) {
                        DialogUtil.showAlertDialog(DeviceAllActivity.this, R.mipmap.ic_launcher, "提醒", "若重新绑定运动设备会清空当天数据，你确定切换数据源吗？", false,
                                true, true, new AlertDialogFragment.DialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        bindDevice();
                                        DialogUtil.removeDialog(DeviceAllActivity.this);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        DialogUtil.removeDialog(DeviceAllActivity.this);
                                    }
                                });
                    } else
                        bindDevice();
                    break;

                default:
                    // initBracelet runs before scanning so the bracelet's GATT callback is
                    // installed on SFBLE before any connection starts.
                    if (bluetoothEnabled) {
                        initBracelet();
                        // Only a sport device replacing an existing sport binding asks for
                        // confirmation; other categories, or a first sport device, scan straight
                        // away.
                        if (category.equals("sport") && DataHelper.queryDeviceByCategory(DeviceAllActivity.this,"sport") != null) {

                            DialogUtil.showAlertDialog(DeviceAllActivity.this, R.mipmap.ic_launcher, "提醒", "若重新绑定运动设备会清空当天数据，你确定切换数据源吗？", false,
                                    true, true, new AlertDialogFragment.DialogOnClickListener() {
                                        @Override
                                        public void onPositiveClick() {
                                            checkPermissionsAndScan();
                                        }

                                        @Override
                                        public void onNegativeClick() {

                                        }
                                    });
                        } else {
                            checkPermissionsAndScan();
                        }
                    } else {
                        toast(R.string.Unsupport_Bluetooth4_0);
                    }

                    break;
            }
        }
    };

    /**
     * 说明：手环数据回调类
     */
    ISFBLEBraceletDataCallback braceletCallback = new ISFBLEBraceletDataCallback() {
        @Override
        public void onDiscoverServices(boolean b) {

        }

        @Override
        public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> list) {
        }

        @Override
        public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> list) {
        }

        @Override
        public void onGetSetpData(SFBLEBraceletEntity.SportInfo sportInfo) {

        }

        @Override
        public void onGetHeartRateData(int i) {

        }

        @Override
        public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo braceletInfo) {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onConnectSuccess() {
        }

        @Override
        public void onGetAllData(JSONObject jo) {

        }

        @Override
        public void onBindBracelet(boolean b) {
            // Binding is posted to the handler so bindDevice and its finish() run on the handler's
            // thread. A false result does nothing, leaving the user on this screen.
            if (b)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        bindDevice();
                    }
                });

        }

        @Override
        public void onSetBraceletParam(boolean b) {

        }
    };

    /**
     * 读取asset目录下文件
     *
     * @return content
     */
    private String readAsset(String file_name) {

        StringBuilder content = new StringBuilder();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    getAssets().open(file_name)));
            String line;

            while ((line = in.readLine()) != null) {
                content.append(line);
            }

            in.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return content.toString();
    }

    /**
     * 说明：按照分类标记对数据进行分组
     *
     * @param peripherals 外围设备
     * @param category    外围设备分类标记
     */
    private void filterByCategory(List<DeviceDataInfo.DeviceDataInfos> peripherals, String category) {
        List<DeviceDataInfo.DeviceDataInfos> infos = new ArrayList<>();
        for (int i = 0; i < peripherals.size(); i++) {
            if (peripherals.get(i).category.equals(category)) {
                DeviceDataInfo.DeviceDataInfos deviceInfo = new DeviceDataInfo.DeviceDataInfos();
                deviceInfo.nickName = peripherals.get(i).nickName;
                deviceInfo.standardName = peripherals.get(i).standardName;
                deviceInfo.Address = peripherals.get(i).Address;
                deviceInfo.picName = peripherals.get(i).picName;
                deviceInfo.category = peripherals.get(i).category;
                infos.add(deviceInfo);
            }
        }
        childLists.add(infos);
    }

    /**
     * 初始化界面及数据
     */
    private void initViews() {
        titleText = (TextView) findViewById(R.id.txtTitle);
        backImage = (ImageView) findViewById(R.id.imgBack);

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

        // An empty category shows every group; a set category shows one group and makes bindDevice
        // return a result to the caller.
        intentCategory = getIntent().getStringExtra("category");

        selectedDeviceInfo = new HashMap<>();
        groupTitles = new ArrayList<>();
        childLists = new ArrayList<>();
        deviceInfos = new ArrayList<>();
        peripherals = new ArrayList<>();

        // The asset supplies every supported peripheral; its Peripheral list replaces the empty
        // list created above.
        String data = readAsset("Peripheral.json");
        Gson gson = new Gson();
        DeviceDataInfo devices = gson.fromJson(data, DeviceDataInfo.class);
        peripherals = devices.Peripheral;

    }

    /**
     * 读取绑定数据，并展示
     */
    private void setupList() {

        // Runs from onResume after the lists are cleared, so groups are rebuilt rather than
        // appended twice. The stored bindings are handed to the adapter with the catalogue.
        deviceInfos = DataHelper.queryDeviceInfos(this);
        if (TextUtils.isEmpty(intentCategory)) {
            titleText.setText(R.string.Device_All);
            groupTitles.add("运动手环");
            groupTitles.add("体质秤");
            groupTitles.add("血压计");
            groupTitles.add("血糖仪");

            filterByCategory(peripherals, "sport");
            filterByCategory(peripherals, "fat");
            filterByCategory(peripherals, "bp");
            filterByCategory(peripherals, "bg");
        } else {
            titleText.setText(R.string.Device_Bind);
            // A category outside the four known values adds no group, so the list stays empty.
            if (intentCategory.equals("sport")) {
                groupTitles.add("运动手环");
                filterByCategory(peripherals, "sport");
            } else if (intentCategory.equals("fat")) {
                groupTitles.add("体质秤");
                filterByCategory(peripherals, "fat");
            } else if (intentCategory.equals("bp")) {
                groupTitles.add("血压计");
                filterByCategory(peripherals, "bp");
            } else if (intentCategory.equals("bg")) {
                groupTitles.add("血糖仪");
                filterByCategory(peripherals, "bg");
            }
        }

        expandableListView.setGroupIndicator(null); //去掉默认带的箭头

        adapter = new DeviceAllAdapter(this, bindOnClick, groupTitles, childLists, deviceInfos);
        expandableListView.setAdapter(adapter);
        //遍历所有group,将所有项设置成默认展开
        for (int i = 0; i < groupTitles.size(); i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * 设置后退点监听
     */
    private void setBackListener() {
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 检查权限是否开启并扫描设备
     */
    private void checkPermissionsAndScan() {
        //android6.0及以上需要先申请权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionsUtil.requestActivityPermission(DeviceAllActivity.this, 5))
                return;
            if (!PermissionsUtil.requestActivityPermission(DeviceAllActivity.this, 3))
                return;
        }

        showScanDialog();
    }

    /**
     * 弹出扫描设置
     */
    private void showScanDialog() {
        // BodyMini and Dortano names first show a warning and scan only after the user confirms;
        // every other name scans immediately and returns before any alert is built.
        AlertDialogFragment.DialogOnClickListener alertDialog = null;
        String warning;
        if (standardName.contains("BodyMini")) {
            warning = "若需要绑定BodyMini体质秤，需要脱鞋脱袜站在体质秤上！";
            alertDialog = new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    // The progress dialog is shown only when the scan start call returns 16; the
                    // scan is keyed by standardName.
                    if (bluetooth.SFBLE_StartLeScan(standardName, 10, false) == 16)
                        DialogUtil.showProgressDialog(DeviceAllActivity.this, R.anim.progress_circular, "蓝牙扫描中");
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }

                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }
            };
        } else if (standardName.contains("Dortano")) {
            warning = "若需要绑定SANNUO血糖仪，需要先打开设备！";
            alertDialog = new AlertDialogFragment.DialogOnClickListener() {
                @Override
                public void onPositiveClick() {
                    if (bluetooth.SFBLE_StartLeScan(standardName, 10, false) == 16)
                        DialogUtil.showProgressDialog(DeviceAllActivity.this, R.anim.progress_circular, "蓝牙扫描中");
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }

                @Override
                public void onNegativeClick() {
                    DialogUtil.removeDialog(DeviceAllActivity.this);
                }
            };
        } else {
            if (bluetooth.SFBLE_StartLeScan(standardName, 10, false) == 16)
                DialogUtil.showProgressDialog(this, R.anim.progress_circular, "蓝牙扫描中");
            return;
        }
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提醒", warning, false, true, true, alertDialog);
    }

    /**
     * 绑定设备入口
     */
    private void bindDevice() {
        // The bind date uses a two-digit year and is stored with the device record.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        bindDate = simpleDateFormat.format(curDate);
        boolean hasDelete = false;
        // A category holds one bound device: the existing one is deleted first. hasDelete is true
        // when the delete succeeds or when there was nothing to delete, and the later steps need
        // both it and a successful insert.
        if (DataHelper.queryDeviceByCategory(DeviceAllActivity.this,selectedDeviceInfo.get("category")) != null)
            hasDelete = DataHelper.deleteDeviceByCateGory(DeviceAllActivity.this,selectedDeviceInfo.get("category"));
        else
            hasDelete = true;
        boolean result = false;
        // The phone pedometer never connects, so it is stored with an empty address; other devices
        // use the address captured in the handler.
        if (standardName.equals("手机计步"))
            result = DataHelper.insertDeviceInfo(this, selectedDeviceInfo.get("nickName"), selectedDeviceInfo.get("standardName"), "", selectedDeviceInfo.get("picName"), selectedDeviceInfo.get("category"), bindDate);
        else {
            result = DataHelper.insertDeviceInfo(this, selectedDeviceInfo.get("nickName"), selectedDeviceInfo.get("standardName"), address, selectedDeviceInfo.get("picName"), selectedDeviceInfo.get("category"), bindDate);
        }
        if (result && hasDelete) {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateformat.format(new java.util.Date(System.currentTimeMillis()));
            // For these bracelets, today's pedometer data is deleted, LocalService is stopped and
            // the "myMamboData" preference is emptied. The phone pedometer below does the same,
            // but starts LocalService instead of stopping it.
            if (standardName.contains("FITBAND,FITBANDC") || standardName.equals("HW382H") || standardName.equals("My Mambo")) {
                DataManager dataManager = DataManager.getInstance(DeviceAllActivity.this); // 获取DataManager
                dataManager.deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance()
                        .getTime(), date)); // 根据日期删除当天数据

                stopLocalService();
                ShareUtil shareUtil = new ShareUtil(this, "SFAnyhealthEE");//获取share对象
                shareUtil.setStringValue("myMamboData", "");
            }
            if (standardName.equals("手机计步")) {
                DataManager dataManager = DataManager.getInstance(DeviceAllActivity.this); // 获取DataManager
                dataManager.deleteData(SFDateUtil.getStringByFormat(Calendar.getInstance()
                        .getTime(), date)); // 根据日期删除当天数据

                startLocalService();
                ShareUtil shareUtil = new ShareUtil(this, "SFAnyhealthEE");//获取share对象
                shareUtil.setStringValue("myMamboData", "");
            }
            // Only Bluetooth devices were connected, so only they are disconnected before the
            // screen closes.
            if(!standardName.equals("手机计步"))
            bluetooth.SFBLE_Disconnect();
            // When another screen opened this one with a category, it receives isBind = true; the
            // result is set before finish() so the caller gets it.
            if (!TextUtils.isEmpty(intentCategory)) {//从其他页面进入时返回绑定结果
                intent = getIntent();
                intent.putExtra("isBind", true);
                setResult(RESULT_OK, intent);
            }
            toast("绑定成功");
            finish();
        }

    }

    /**
     * Started when the phone pedometer is bound.
     */
    private void startLocalService() {
        Intent i = new Intent(DeviceAllActivity.this, LocalService.class);
        startService(i);
    }

    /**
     * Stopped when a listed bracelet takes over as the sport data source.
     */
    private void stopLocalService() {
        Intent i= new Intent(DeviceAllActivity.this, LocalService.class);
        stopService(i);
    }


    /**
     * 初始化手环对象
     */
    private void initBracelet() {
        if (standardName.equals("HW382H"))
            bracelet = new HW382H(this.bluetooth, braceletCallback);
        else if (standardName.contains("FITBAND,FITBANDC"))
            bracelet = new FITBAND(bluetooth, braceletCallback, new Handler());

        else
            return;
        // 设置回调
        bluetooth.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet);
    }

    /**
     * 说明：判断蓝牙是否开启及支持
     */
    public void isOpenBlueTooth() {
        int result = bluetooth.SFBLE_Init();                                                             //初始化蓝牙
        if (result == 1) {
            bluetoothEnabled = false;
            return;
        }
        if (result == 2) {                                                                               //请求开启蓝牙
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
            bluetoothEnabled = false;
            return;
        }
        if (result == 0) {
            bluetoothEnabled = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //请求打开蓝牙被拒绝时
        super.onActivityResult(requestCode, resultCode, data);
        // Refusing to turn Bluetooth on closes the screen, because no Bluetooth device can be
        // bound without it.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            toast("必须打开蓝牙才能绑定设备!");
            bluetoothEnabled = false;
            this.finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            bluetoothEnabled = true;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(DeviceAllActivity.this);

        setContentView(R.layout.activity_deviceall);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        initViews();
        setBackListener();
        if (bluetooth == null)
            bluetooth = SFBLE.GetInstance(DeviceAllActivity.this, handler);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bluetooth != null) {
            bluetooth.SFBLE_UnInit();
            bluetooth = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 5) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if (!PermissionsUtil.requestActivityPermission(DeviceAllActivity.this, 3))
                    return;
                showScanDialog();
            }
        } else if (requestCode == 3) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                showScanDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!groupTitles.isEmpty())
            groupTitles.clear();
        if (!childLists.isEmpty())
            childLists.clear();
        if (deviceInfos != null) {
            deviceInfos.clear();
        }

        setupList();

        isOpenBlueTooth();
    }
}
