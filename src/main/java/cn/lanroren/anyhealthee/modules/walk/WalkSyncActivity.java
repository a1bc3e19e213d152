/*
 * Connects to a wristband over BLE, sends it the user's profile, pulls its sport records and
 * merges them into the local pedometer store. It then returns RESULT_OK to the caller. onCreate
 * reads the device name, address and bind date from the launching intent, and onResume runs
 * initBluetooth. createBracelet picks the driver that matches the device name. A connect message
 * (21) on messageHandler builds and sends BraceletParam. dataCallback then chains
 * onSetBraceletParam into GetSportData and onGetSportData. My Mambo devices skip the connect and
 * param steps and request sport data straight from initBluetooth.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.device.FITBAND;
import cn.lanroren.anyhealthee.device.HW382H;
import cn.lanroren.anyhealthee.device.MyMambo;
import cn.lanroren.anyhealthee.util.LogUtil;
import cn.lanroren.anyhealthee.util.OtherUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.PreferenceService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 设备同步Activity
 *
 */
public class WalkSyncActivity extends BaseActivity {
	private SFBLE bleManager;
	private ISFBLEBracelet bracelet;// 手环类
	private ShareUtil shareUtil; // 共享参数工具类
	private Intent intent;
	private String deviceAddress;
	/**
	 * Static, so the last value read in onCreate is shared by every instance of this activity.
	 */
	private static String deviceName;
	private String bindDate;
	// 控件
	private TextView titleView, deviceNameView;
	private ImageView backView,deviceImageView;
	private TextView stateInfoView;
	private DataManager dataManager;
	/**
	 * Set only when SFBLE_Init returns 0, so a later onResume does not connect or request data
	 * again.
	 */
	private boolean initDone = false;
	/**
	 * Request code for the enable-Bluetooth prompt; onActivityResult matches on it.
	 */
	private final int initCode = 1;
	/**
	 * Built once as an inner object of the entity singleton, then filled with profile values each
	 * time the connect message arrives.
	 */
	private SFBLEBraceletEntity.BraceletParam braceletParam = SFBLEBraceletEntity.getInstance().new BraceletParam();

	/**
	 * Receives status messages from SFBLE, which gets this handler in initBluetooth.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 22:// 连接断开
				stateInfoView.setText(R.string.Device_DisConnect);
				break;
			case 21:// 连接成功
				stateInfoView.setText("连接成功");
				// Each profile value falls back to a default when it was never stored: 10000
				// steps, 170 height, 70 weight, 1985-01-01 birthday.
				braceletParam.setiCurrentStepsTarget(shareUtil.getIntValue("EverydayStep", 10000));// 每日步数目标
				// 步幅(cm)
				float dheight = shareUtil.getFloatValue("height", 170.0f);
				// The computed step length is scaled by 100 and truncated; a value of 0.72 becomes
				// 72.
				braceletParam.setiStride((int) (OtherUtil.computeStepLength(dheight) * 100.0f));
				// 性别：1-男，0-女
				int gender = shareUtil.getIntValue("khxb", 1);
				// A stored value of 2 maps to 0 on the device; any other value, including the
				// default 1, maps to 1.
				if (gender == 2) {// 女
					braceletParam.setiSex(0);
				} else {// 男
					braceletParam.setiSex(1);
				}
				// 年龄
				String bridthDay = shareUtil.getStringValue("birthDay", "1985-01-01");
				int age = SFDateUtil.getAge(bridthDay);
				braceletParam.setiAge(age);
				// 身高单位厘米
				braceletParam.setiHeight((int) shareUtil.getFloatValue("height", 170.0f));
				// 体重
				braceletParam.setdWeight(shareUtil.getFloatValue("weight", 70.0f));
				// 手环时间
				String nowDetialTime = SFDateUtil.getStringByFormat(new Date(), "yyyyMMddHHmm");
				braceletParam.setsBraceletTime(nowDetialTime);
				// Its outcome comes back through dataCallback.onSetBraceletParam.
				bracelet.SetBraceletParam(braceletParam);
				break;
			}
		}
	};


	ISFBLEBraceletDataCallback dataCallback = new ISFBLEBraceletDataCallback() {

		@Override
		public void onDisconnected() {
			stateInfoView.setText(R.string.Device_DisConnect);
		}

		@Override
		public void onConnectSuccess() {
			stateInfoView.setText("连接成功");
		}

		@Override
		public void onBindBracelet(boolean success) {
		}

		@Override
		public void onSetBraceletParam(boolean isSuccess) {
			// For My Mambo, sport data was already requested in initBluetooth, so it is not
			// requested again here.
			if(isSuccess){
				if (!deviceName.contains("My Mambo")) {
					bracelet.GetSportData(deviceAddress);
				}
			}
			stateInfoView.setText("数据同步中...");

		}

		@Override
		public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo bInfo) {

		}

		@Override
		public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> lSInfos) {
			// A null list is treated as a failed fetch: the link is dropped and the activity stays
			// open.
			if(lSInfos!=null){
				LogUtil.writeLog(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(),"yyyy-MM-dd HH:mm")+" 取到"+lSInfos.size()+"条数据");
				PreferenceService preferenceService = new PreferenceService(WalkSyncActivity.this);
				preferenceService.setAppName(Constant.APPNAME);
				preferenceService.setUserID(shareUtil.getStringValue("khbh","1001"));
				for(int i=0;i<lSInfos.size();i++){
					SFBLEBraceletEntity.SportInfo sInfo = lSInfos.get(i);
					// The bind date arrives as yy-MM-dd and is reformatted to yyyy-MM-dd so both
					// sides of dateCompare share one format. Only records for which dateCompare
					// returns zero or more are stored.
					String bindDateStr = SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(bindDate, "yy-MM-dd"), "yyyy-MM-dd");
					long cResult = SFDateUtil.dateCompare(bindDateStr, sInfo.getDtCLSJ());
					if(cResult>=0){
						float []fResult = dataManager.getHistoryData(sInfo.getDtCLSJ());
						// When the day already has stored totals, device values are added to them
						// index by index. For example, 3000 device steps plus a stored 2000 give
						// 5000. Index 3 (BMR) is always taken from the device, never summed.
						if(fResult!=null){
							if(!deviceName.contains("My Mambo")){
								dataManager.addTodaySpecificData(sInfo.getDtCLSJ(), sInfo.getiSJBS()+(int)fResult[0],sInfo.getiBXJL()+fResult[1],(float)sInfo.getDblHDXH()+fResult[2],(float)sInfo.getDblBMR(),sInfo.getiHDSJ()+(int)fResult[4]
										,sInfo.getiKXSJ()+(int)fResult[5],sInfo.getiZCHD()+(int)fResult[6],sInfo.getiZCKX()+(int)fResult[7],sInfo.getiYXSJ()+(int)fResult[8],sInfo.getiZCYX()+(int)fResult[9],(float)sInfo.getDblHDXH()+fResult[10],(float)sInfo.getDblKXXH()+fResult[11]);
							}else{
								// For My Mambo, the first five values replace the stored ones
								// instead of adding to them, and calories come from getDblRLXH
								// rather than getDblHDXH. The remaining values are still summed.
								dataManager.addTodaySpecificData(sInfo.getDtCLSJ(), sInfo.getiSJBS(),sInfo.getiBXJL(),(float)sInfo.getDblRLXH(),(float)sInfo.getDblBMR(),sInfo.getiHDSJ()
										,sInfo.getiKXSJ()+(int)fResult[5],sInfo.getiZCHD()+(int)fResult[6],sInfo.getiZCKX()+(int)fResult[7],sInfo.getiYXSJ()+(int)fResult[8],sInfo.getiZCYX()+(int)fResult[9],(float)sInfo.getDblHDXH()+fResult[10],(float)sInfo.getDblKXXH()+fResult[11]);
							}
						}else{//无历史数据时直接添加
							dataManager.addTodaySpecificData(sInfo.getDtCLSJ(), sInfo.getiSJBS(),sInfo.getiBXJL(),(float)sInfo.getDblHDXH(),(float)sInfo.getDblBMR(),sInfo.getiHDSJ()
									,sInfo.getiKXSJ(),sInfo.getiZCHD(),sInfo.getiZCKX(),sInfo.getiYXSJ(),sInfo.getiZCYX(),(float)sInfo.getDblHDXH(),(float)sInfo.getDblKXXH());
						}
						// The per-segment fields are parallel comma-separated lists. Every list
						// needs at least as many entries as the start-time list, and every entry
						// must parse as a number. Otherwise the loop throws.
						String[] lKSSJ = sInfo.getAiKSSJ().split(",");
						String[] lJSSJ = sInfo.getAiJSSJ().split(",");
						String[] lSJBS = sInfo.getAiSJBS().split(",");
						String[] lBXJL = sInfo.getAiBXJL().split(",");
						String[] lHDZT = sInfo.getAiHDZT().split(",");
						String[] lHDXH = sInfo.getAdblRLXH().split(",");
						for(int j=0;j<lKSSJ.length;j++){
							dataManager.addTodayData(sInfo.getDtCLSJ(),Integer.parseInt(lHDZT[j]),Integer.parseInt(lKSSJ[j]), Integer.parseInt(lJSSJ[j]), Integer.parseInt(lSJBS[j]),Float.parseFloat(lBXJL[j]),Float.parseFloat(lHDXH[j]));
						}
					}
				}
				// The caller gets RESULT_OK only after all records from this list are written.
				setResult(RESULT_OK,intent);
				finish();
			}else{
				bleManager.SFBLE_Disconnect();
			}
		}

		@Override
		public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> lSInfos) {
		}

		@Override
		public void onGetSetpData(SFBLEBraceletEntity.SportInfo sInfo) {
		}

		@Override
		public void onGetHeartRateData(int iHeartRate) {
		}

		@Override
		public void onDiscoverServices(boolean isCheck) {
		}

		@Override
		public void onGetAllData(JSONObject jObject) {

		}
	};


	/**
	 * Called on every resume. The driver is rebuilt each time, but the init and connect steps are
	 * skipped once initDone is set.
	 */
	private void initBluetooth() {
		// 实例化蓝牙类
		bleManager = SFBLE.GetInstance(this, messageHandler);

		if (bleManager != null) {
			createBracelet();
		}
		if (initDone) {
			return;
		}
		// 初始化蓝牙状态,打开相关服务
		switch (bleManager.SFBLE_Init()) {
		case 0:
			if (deviceName.contains("My Mambo")) {
				// My Mambo gets no connect call here, so the connect message that sends
				// BraceletParam never fires for it.
				bracelet.GetSportData(deviceAddress);
			}else {
				bleManager.SFBLE_Connect(intent.getStringExtra("Address"));
			}

			stateInfoView.setText(R.string.Device_Connecting);
			initDone = true;
			break;
		case 1:
			stateInfoView.setText(R.string.Unsupport_Bluetooth);
			return;
		case 2:
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, initCode);// 请求用户打开蓝牙
			break;

		default:
			break;
		}
	}

	/**
	 * A name matches FITBAND only if it contains "FITBANDC", since a name containing "FITBANDC"
	 * always contains "FITBAND". My Mambo and unmatched names return early, so they are never
	 * registered as the GATT callback. An unmatched name leaves bracelet unchanged.
	 */
	private void createBracelet() {
		if (deviceName.equals("HW382H"))
		{
			bracelet = new HW382H(bleManager, dataCallback);
		}else if (deviceName.contains("FITBAND")&&deviceName.contains("FITBANDC")) {
			bracelet = new FITBAND(bleManager, dataCallback,new Handler());
		}else{
			if (deviceName.contains("My Mambo")) {
				bracelet = new MyMambo(this,dataCallback);
			}
			return;
		}
		// 设置手环数据接收类
		bleManager.SFBLE_SetSFBluetoothGattCallback((ISFBLEGattCallback) bracelet);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(R.string.Walk_Sync);

		backView = (ImageView) findViewById(R.id.imgBack);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		deviceNameView = (TextView) findViewById(R.id.txtDeviceName);
		deviceNameView.setText(deviceName);
		stateInfoView = (TextView) findViewById(R.id.txtStateInfo);
		deviceImageView = (ImageView) findViewById(R.id.imgDevice);
		// The device picture is loaded from assets under jkjc/ using the picName extra.
		Bitmap bitmapView = SFBitMapUtil.getImageFromAssetsFile(this,  "jkjc/"+intent.getStringExtra("picName"));
		deviceImageView.setImageBitmap(bitmapView);
	}

	// 打开蓝牙回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Declining the enable-Bluetooth prompt closes the screen, because nothing can sync
		// without it.
		if (requestCode == initCode && resultCode == Activity.RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_devicesysn);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		shareUtil = new ShareUtil(this, "SFAnyhealthEE");
		intent = getIntent();
		bindDate = intent.getStringExtra("BindDate");
		deviceName = intent.getStringExtra("standardName");
		deviceAddress= intent.getStringExtra("Address");
		dataManager = DataManager.getInstance(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initBluetooth();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both may be null if initBluetooth never ran or no driver matched the device name.
		if (bracelet != null) {
			bracelet.UnInit();
		}
		if (bleManager != null) {
			bleManager.SFBLE_UnInit();
		}
	}

}
