/*
 * Runs one body-composition measurement on a Bluetooth scale and uploads the result. onCreate
 * reads the device name and address from the launching Intent and picks a scale driver. Each time
 * the activity resumes while not connected, onResume starts Bluetooth and, once it is ready,
 * fetches the stored height from the server, builds the user profile and asks the driver for data.
 * Results come back through scaleCallBack: a reading with a positive BMI is saved, waist and hip
 * are fetched, and a final assessment upload is sent. Each finish call returns RESULT_OK with the
 * launching Intent.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.device.BodyMimi;
import cn.lanroren.anyhealthee.device.ChronoCloud;
import cn.lanroren.anyhealthee.device.RyFit;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScale;
import cn.lanroren.ble.habitusscale.ISFBLEHabitusScaleDataCallBack;
import cn.lanroren.ble.habitusscale.SFBLEHabitusScaleEntity;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightMeasureActivity extends BaseActivity {
	/**
	 * 标题栏
	 */
	private TextView txtTitle;
	// 返回
	private ImageView imgBack;
	// 设备名称
	private TextView txtDeviceName;
	// 设备头像
	private ImageView imgDevice;
	// 状态设置
	private TextView txtStateInfo;
	private HealthApp app;
	private Intent intent;
	private ShareUtil util;
	private Context context;
	private SFBLE ble;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it. Substring checks on it
	 * choose the driver, the prompts, the user-profile rules and the upload fields.
	 */
	private static String DeviceStandardName;
	private String Address;
	private SFBLEHabitusScaleEntity.UserInfo userInfo;
	private ISFBLEHabitusScale mScale;
	private SFBLEHabitusScaleEntity.ScalesInfo scalesInfo;
	/**
	 * Filled by loadHeight and sent with every upload. It stays 0 when the reply has no HEI.
	 */
	private double height;
	/**
	 * Request code for the system Bluetooth-enable dialog, matched again in onActivityResult.
	 */
	private final int enableBluetoothRequest = 1;
	/**
	 * Set and cleared by the scale callbacks. While it is true, onResume skips Bluetooth init, so
	 * coming back to the screen does not restart the measurement.
	 */
	private boolean isConnected = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The user declined to turn Bluetooth on, so nothing can be measured and the activity
		// leaves with RESULT_OK.
		if(requestCode==enableBluetoothRequest&&resultCode==RESULT_CANCELED) {
			setResult(Activity.RESULT_OK,intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_devicesysn);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		ble = SFBLE.GetInstance(this, null);
		context = getBaseContext();
		intent = getIntent();
		// These extras must be read before CreateScale, which branches on the device name.
		// initViews also reads intent, so intent has to be set first.
		DeviceStandardName = intent.getStringExtra("standardName");
		Address = intent.getStringExtra("Address");
		app = (HealthApp) getApplication();
		util = new ShareUtil(context, "SFAnyhealthEE");
		// Without a Bluetooth instance no driver is created and mScale stays null.
		if (ble != null)
			CreateScale();
		initViews();
		bindListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mScale is null when CreateScale matched no known device name.
		if (mScale != null)
			mScale.UnInit();
		ble.SFBLE_UnInit();
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, intent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener onItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 相应按钮点击
			if (v.getId() == R.id.imgBack) {
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

	};
	/**
	 * Driver events. They update the status text, and a good reading starts the save chain.
	 */
	private ISFBLEHabitusScaleDataCallBack scaleCallBack = new ISFBLEHabitusScaleDataCallBack() {

		@Override
		public void onSelectUserScale(int i) {
			// Only selection 0 prompts the user to step on barefoot; any other value leaves the
			// text unchanged.
			if (i == 0)
				txtStateInfo.setText("请脱鞋脱袜站上体质秤开始测量...");
		}

		@Override
		public void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo scalesInfo) {
			WeightMeasureActivity.this.scalesInfo = scalesInfo;
			// A BMI of 0 or below counts as a failed reading. Nothing is uploaded and the user is
			// asked to measure again.
			if (scalesInfo.getBMI() > 0) {
				saveMeasureData();
			} else
				txtStateInfo.setText("测量失败，请重新测量");
		}

		@Override
		public void onConnectSuccess() {
			isConnected=true;
			// Only ChronoCloud and RyFit names show the connected text; a BodyMini name already
			// got its step-on prompt in onResume.
			if (DeviceStandardName.contains("ChronoCloud") || DeviceStandardName.contains("RyFit")) {
				txtStateInfo.setText(R.string.Device_Connected);
			}
		}

		@Override
		public void onDisconnected() {
			isConnected=false;
			txtStateInfo.setText(R.string.Device_DisConnect);
		}

		@Override
		public void onPureGuestMode(int i) {
		}
	};

	/**
	 * Rounds half-up to two decimals through BigDecimal, e.g. 23.456 becomes 23.46 and 23.454
	 * becomes 23.45.
	 */
	private double round2(double value) {
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	// region 初始化、用户数据、连接设备
	private void initViews() {
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(getString(R.string.Weight) + getString(R.string.Measure));
		imgBack = (ImageView) this.findViewById(R.id.imgBack);
		txtDeviceName = (TextView) this.findViewById(R.id.txtDeviceName);
		txtDeviceName.setText(intent.getStringExtra("nickName"));
		txtStateInfo = (TextView) this.findViewById(R.id.txtStateInfo);
		imgDevice = (ImageView) this.findViewById(R.id.imgDevice);
		imgDevice.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + intent.getStringExtra("picName")));
	}

	private void bindListeners() {
		imgBack.setOnClickListener(onItemClick);
	}

	/**
	 * 判断设备连接状态，设置相应信息
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isConnected) {
			// A result of 0 lets the measurement proceed, 1 shows the unsupported message, and 2
			// asks the system to enable Bluetooth. Any other value does nothing.
			switch (ble.SFBLE_Init()) {
				case 0:
					loadHeight();
					// ChronoCloud/RyFit names wait for onConnectSuccess, so they show
					// "connecting". A BodyMini name gets the step-on prompt at once. Any other
					// name keeps the previous text.
					if (!DeviceStandardName.contains("ChronoCloud") && !DeviceStandardName.contains("RyFit")) {
						if (DeviceStandardName.contains("BodyMini"))
							txtStateInfo.setText("请脱鞋脱袜站上体质秤开始测量...");
					} else
						txtStateInfo.setText(R.string.Device_Connecting);
					break;
				case 1:
					toast(R.string.Unsupport_Bluetooth);
					break;
				case 2:
					// 蓝牙未开启，请求打开
					startActivityForResult(new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"), enableBluetoothRequest);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 加载身高信息，成功后请求体质秤数据
	 * 
	 */
	private void loadHeight() {
		// Uses the same height query string as the first request in WeightModule.loadWeightInfo.
		String par = "method=2012&guid=" + getGUID() + "&iSJLX=6&iGetType=6";
		SFAccessQueue.getInstance().setOnJsonCall(context, par, "UpdateKey", true, true, new ISFDataListener() {
			@Override
			public void onSuccess(Object data) {
				handleObject((JSONObject) data);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				toast(msg);
			}

			public void handleObject(JSONObject jo) {
				// A false Result stops the chain silently: no profile is built and no scale data
				// is requested.
				if (jo.optBoolean("Result")) {
					JSONObject jsonObject = jo.optJSONObject("Value");
					height = jsonObject.optDouble("HEI", 0);
					requestScaleData();
				}
			}

		});
	}

	/**
	 * 请求连接设备
	 */
	private void requestScaleData() {
		userInfo = SFBLEHabitusScaleEntity.getInstance().new UserInfo();
		// Names that are neither ChronoCloud/RyFit nor BodyMini skip the profile and only open a
		// plain connection to Address.
		if (!DeviceStandardName.contains("ChronoCloud") && !DeviceStandardName.contains("RyFit")) {
			if (DeviceStandardName.contains("BodyMini")) {
				// BodyMini gets the stored khxb value unchanged, with a default of 1.
				userInfo.setiSex(util.getIntValue("khxb", 1));
				userInfo.setdHeight(height);
			} else {
				ble.SFBLE_Connect(Address);
				return;
			}
		}
		else
		{
			userInfo.setdHeight(height);
			int khxb=util.getIntValue("khxb", 1);
			// ChronoCloud/RyFit use a different code. A stored 2 becomes 0, and any other value,
			// including the default 1, becomes 1.
			switch (khxb) {
				case 2:
					khxb = 0;
					break;
				default:
					khxb = 1;
					break;
			}
			userInfo.setiSex(khxb);
		}
		// Age is derived from the stored birthDay, which is an empty string when none is saved.
		userInfo.setiAge(SFDateUtil.getAge(util.getStringValue("birthDay", "")));


		// mScale is the driver chosen in CreateScale; its reading arrives later through
		// scaleCallBack.onGetScaleData.
		mScale.GetScaleData(Address, userInfo);
	}

	private void CreateScale() {

		// The checks run in order. A name containing both ChronoCloud and RyFit gets RyFit, one
		// with ChronoCloud only gets ChronoCloud, and one with BodyMini gets BodyMimi. Any other
		// name leaves mScale null.
		if (DeviceStandardName.contains("ChronoCloud") && DeviceStandardName.contains("RyFit"))
			mScale = new RyFit(context, scaleCallBack);
		else if (DeviceStandardName.contains("ChronoCloud"))
			mScale = new ChronoCloud(context, scaleCallBack);
		else if (DeviceStandardName.contains("BodyMini"))
			mScale = new BodyMimi(context, scaleCallBack);
		else
			return;
	}

	/**
	 * 测量结束，保存数据
	 */
	private void saveMeasureData() {
		String dn = null;
		// ChronoCloud/RyFit send the shorter field set. Most fields go through round2, while WEI,
		// PBF and PBW are sent as read.
		if (DeviceStandardName.contains("ChronoCloud") || DeviceStandardName.contains("RyFit")) {
			//region 测量结束，保存数据
			StringBuilder sb = new StringBuilder();
			sb.append("HEI=");
			sb.append(height);
			sb.append("&WEI=");
			sb.append(scalesInfo.getWEI());
			sb.append("&BMI=");
			sb.append(round2(scalesInfo.getBMI()));
			sb.append("&BFM=");
			sb.append(round2(scalesInfo.getBFM()));
			sb.append("&PBF=");
			sb.append(scalesInfo.getPBF());
			sb.append("&TBW=");
			sb.append(round2(scalesInfo.getTBW()));
			sb.append("&PBW=");
			sb.append(scalesInfo.getPBW());
			sb.append("&MINE=");
			sb.append(round2(scalesInfo.getMINE()));
			sb.append("&BONE=");
			// This branch sends BONE divided by 100, e.g. 285 becomes 2.85; the BodyMini branch
			// sends it unscaled.
			sb.append(scalesInfo.getBONE() / 100.0);
			sb.append("&PROT=");
			sb.append(round2(scalesInfo.getPROT()));
			sb.append("&VL=");
			sb.append(round2(scalesInfo.getVL()));
			sb.append("&BMR=");
			sb.append(round2(scalesInfo.getBMR()));
			sb.append("&SLM=");
			sb.append(round2(scalesInfo.getSLM()));
			sb.append("&FFM=");
			sb.append(round2(scalesInfo.getFFM()));
			sb.append("&AMB=");
			// AMB is rounded half-up to a whole number, e.g. 35.5 becomes 36.
			sb.append(new java.math.BigDecimal(scalesInfo.getAMB()).setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			sb.append("&SCF=");
			sb.append(round2(scalesInfo.getSCF()));

			dn = sb.toString();
			//endregion
		} else if (DeviceStandardName.contains("BodyMini")) {
			//region BodyMimi 数据
			StringBuilder sb = new StringBuilder();
			sb.append("HEI=");
			sb.append(height);
			sb.append("&WEI=");
			sb.append(scalesInfo.getWEI());
			sb.append("&BMI=");
			sb.append(round2(scalesInfo.getBMI()));
			sb.append("&BFM=");
			sb.append(round2(scalesInfo.getBFM()));
			sb.append("&PBF=");
			sb.append(scalesInfo.getPBF());
			sb.append("&TBW=");
			sb.append(round2(scalesInfo.getTBW()));

			sb.append("&PBW=");
			sb.append(scalesInfo.getPBW());
			sb.append("&MINE=");
			sb.append(round2(scalesInfo.getMINE()));
			sb.append("&BONE=");
			sb.append(scalesInfo.getBONE());
			sb.append("&PROT=");
			sb.append(round2(scalesInfo.getPROT()));
			sb.append("&VL=");
			sb.append(round2(scalesInfo.getVL()));

			sb.append("&BMR=");
			sb.append(round2(scalesInfo.getBMR()));
			sb.append("&SLM=");
			sb.append(round2(scalesInfo.getSLM()));
			sb.append("&FFM=");
			sb.append(round2(scalesInfo.getFFM()));
			sb.append("&AMB=");
			sb.append(new java.math.BigDecimal(scalesInfo.getAMB()).setScale(0,BigDecimal.ROUND_HALF_UP).intValue());
			sb.append("&SMM=");
			sb.append(round2(scalesInfo.getSMM()));

			sb.append("&BFM_L=");
			sb.append(round2(scalesInfo.getBFM_L()));
			sb.append("&BFM_H=");
			sb.append(round2(scalesInfo.getBFM_H()));
			sb.append("&BMI_L=");
			sb.append(round2(scalesInfo.getBMI_L()));
			sb.append("&BMI_H=");
			sb.append(round2(scalesInfo.getBMI_H()));

			sb.append("&SMM_L=");
			sb.append(round2(scalesInfo.getSMM_L()));
			sb.append("&SMM_H=");
			sb.append(round2(scalesInfo.getSMM_H()));
			sb.append("&C_BFW=");
			sb.append(round2(scalesInfo.getC_BFW()));
			sb.append("&PBF_L=");
			sb.append(round2(scalesInfo.getPBF_L()));
			sb.append("&PBF_H=");
			sb.append(round2(scalesInfo.getPBF_H()));

			sb.append("&SLM_STA=");
			sb.append(round2(scalesInfo.getSLM_STA()));
			sb.append("&SCORE=");
			sb.append(scalesInfo.getSCORE());

			dn = sb.toString();
			//endregion
		}

		// Two requests are joined by CRLF into one batch. The first carries only height and
		// weight; the second carries the full field string dn. Both use the SBLX value from the
		// reading.
		String par = "method=2011&iSJLX=6&iSBLX=" + scalesInfo.getSBLX() + "&iXM=1&guid=" + getGUID() + "&HEI=" + height +
				"&WEI=" + scalesInfo.getWEI() + "\r\nmethod=2011&iSJLX=7&iSBLX=" + scalesInfo.getSBLX() + "&iXM=1&guid=" + getGUID() + "&" + dn;

		SFAccessQueue.getInstance().setOnJsonCall(context, par, "", true, true, new ISFDataListener() {

			@Override
			public void onSuccess(Object data) {
				handleArray((JSONArray) data);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				toast(msg);
			}

			public void handleArray(JSONArray ja) {
				try {
					// Both entries of the reply array must report Result true before the waist/hip
					// step runs. A missing or malformed entry throws JSONException, which is only
					// logged.
					if (ja.getJSONObject(0).getBoolean("Result") && ja.getJSONObject(1).getBoolean("Result")) {
						toast("保存成功");
						loadWaist_Hip();
					} else
						toast("保存失败");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 请求服务器获取数据,主要请求是否输入腰围和臀围信息
	 */
	private void loadWaist_Hip() {
		// Same query form as loadHeight but with iSJLX=8; its reply supplies WAI and HIP.
		String par = "method=2012&guid=" + getGUID() + "&iSJLX=8&iGetType=6";
		SFAccessQueue.getInstance().setOnJsonCall(this, par, "UpdateKey", true, true, new ISFDataListener() {
			@Override
			public void onSuccess(Object data) {
				handleObject((JSONObject) data);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				// Error code 2002 still goes on to the upload, only without waist and hip. Any
				// other error stops with a toast.
				if (errorCode == 2002)
					uploadScaleData(false);
				else
					toast(msg);
			}

			public void handleObject(JSONObject jo) {
				// A false Result ends the chain here without a message.
				if (jo.optBoolean("Result")) {
					JSONObject jsonObject = jo.optJSONObject("Value");
					waist = jsonObject.optDouble("WAI", 0);
					hip = jsonObject.optDouble("HIP", 0);
					uploadScaleData(true);
				}
			}
		});
	}

	/**
	 * Filled only by loadWaist_Hip, 0 when the reply lacks the key, and read by uploadScaleData.
	 */
	private double waist;
	private double hip;

	/**
	 * 上传腰围、臀围、体质数据
	 * 
	 * @param waistAndHip
	 *            :是否上传腰围臀围信息
	 */
	private void uploadScaleData(boolean waistAndHip) {
		// The shared fields are built first without a method prefix, then prefixed once per
		// request. Here khxb defaults to 0, unlike the default of 1 in requestScaleData.
		String par = "";
		par += "&HEI=" + height;
		par += "&WEI=" + scalesInfo.getWEI();
		par += "&KHXB=" + util.getIntValue("khxb", 0);
		par += "&CSRQ=" + util.getStringValue("birthDay", "");
		if (waistAndHip) {
			String data = par;
			// With waist and hip, two batched requests go out: iPGLB=1 with the shared fields and
			// age, and iPGLB=2 with the same fields plus WAI and HIP.
			par = "method=3315&iPGLB=1&guid=" + getGUID() + data;
			par += "&AGE=" + SFDateUtil.getAge(util.getStringValue("birthDay", ""));
			par += "\r\nmethod=3315&iPGLB=2&guid=" + getGUID() + data;
			par += "&AGE=" + SFDateUtil.getAge(util.getStringValue("birthDay", ""));
			par += "&WAI=" + waist;
			par += "&HIP=" + hip;
			SFAccessQueue.getInstance().setOnJsonCall(context, par, "", true, true, new ISFDataListener() {
				@Override
				public void onSuccess(Object data) {
					handleArray((JSONArray) data);
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					toast(msg);
				}

				public void handleArray(JSONArray ja) {
					Intent intent = getIntent();
					// The activity finishes only when both results are true. If either half fails,
					// the screen stays open with no message.
					if (ja.optJSONObject(0).optBoolean("Result") && ja.optJSONObject(1).optBoolean("Result")) {
						intent.putExtra("IsRefresh", true);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}

			});

		} else {
			// Without waist and hip, only the iPGLB=1 request is sent.
			par = "method=3315&iPGLB=1&guid=" + getGUID() + par;
			par += "&AGE=" + SFDateUtil.getAge(util.getStringValue("birthDay", ""));

			SFAccessQueue.getInstance().setOnJsonCall(this, par, "UpdateKey", true, true, new ISFDataListener() {
				@Override
				public void onSuccess(Object data) {
					handleObject((JSONObject) data);
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					toast(msg);
				}

				public void handleObject(JSONObject jo) {
					if (jo.optBoolean("Result")) {
						// The intent field is the launching Intent, so the caller receives
						// IsRefresh.
						intent.putExtra("IsRefresh", true);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}

			});
		}
	}

	// endregion
}
