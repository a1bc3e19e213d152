/*
 * A singleton Android Handler that drives a Bluetooth blood-sugar meter: finding it, connecting
 * and reconnecting, relaying its replies, and uploading stored readings. Public methods store the
 * caller's callback and either call a report library directly or post a message code through
 * SN_MainMsg. handleMessage switches on those codes, changes connection_state, broadcasts it and
 * calls back the caller. Three SN_Timer threads are built with tick codes that handleMessage sends
 * to the tick handlers, which run the search timeout, the reconnect retries, the BLE connect
 * timeout and the periodic upload. Nearly all state is static and shared by these paths. initSDK
 * must run before search or connect, because it sets the context, the adapter and the timers that
 * those paths dereference; close stops the timers and releases the connections.
 */
package com.dortano.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.Dao.SC_BloodSuger;
import com.dortano.Exception.DeviceNoAuthenticateException;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CmdCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.Impl.SC_TimeSetCmdCallBack;
import com.dortano.bluetooth.SN_BluetoothConnection;
import com.dortano.bluetooth.SN_BluetoothScan;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.bluetoothle.SN_BluetoothLeScan;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.services.SN_ReportLib;
import com.dortano.services.SN_ReportTrividiaLib;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Timer;

import java.util.ArrayList;
import java.util.Date;

/**
 * The Handler no-arg constructor binds to the Looper of the thread that runs it. Here that is the
 * thread that first calls getBlueToothInstance, and that thread must have a Looper.
 */
public class SN_MainHandler extends Handler {
	// MSG_CONNECTION_*
	private final static int MSG_CONNECTION_START_SEARCH = 0x1000;
	private final static int MSG_CONNECTION_SEARCH_STARTED = 0x1001;
	private final static int MSG_CONNECTION_CANCEL_SEARCH = 0x1002;
	private final static int MSG_CONNECTION_SHOW_NEW_DEVICE = 0x1003;
	private final static int MSG_CONNECTION_SEARCH_FINISH = 0x1004;
	private final static int MSG_CONNECTION_CONNECT_ERROR = 0x1005;
	private final static int MSG_CONNECTION_CONNECTED = 0x1006;
	private final static int MSG_CONNECTION_DISCONNECT_DEVICE = 0x1007;
	private final static int MSG_CONNECTION_DEVICE_DISCONNECTED = 0x1008;
	private final static int MSG_CONNECTION_START_COM = 0x1009;
	private final static int MSG_CONNECTION_PAIR_FAILED = 0x100a;
	private final static int MSG_CONNECTION_CONNECT_DEVICE = 0x100b;
	private final static int MSG_CONNECTION_CONNECT_SUCCESS = 0x100c;

	// MSG_COMMUNICATION_*
	private final static int MSG_COMMUNICATION_SEND_COMMAND = 0x2000;
	private final static int MSG_COMMUNICATION_RECEIVE_COMMAND = 0x2001;
	private final static int MSG_COMMUNICATION_REQUEST_HUD_VERSION = 0x2002;
	private final static int MSG_COMMUNICATION_AUTO_SEND_COMMAND = 0x2004;

	// various timer command
	private static final int MSG_TIMER_TICK_200MS = 0x8000;
	private static final int MSG_TIMER_TICK_1S = 0x8001;
	private static final int MSG_TIMER_TICK_UPLOAD = 0x8002;

	/**
	 * These command codes share the 0x2000 range with the group above. The switch in handleMessage
	 * needs every code in the class to be distinct.
	 */
	private static final int MSG_COMMUNICATION_ISCONNECT_COMMAND = 0x2005;
	private static final int MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND = 0x2006;
	private static final int MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND = 0x2007;
	private static final int MSG_COMMUNICATION_TIMER_SET_COMMAND = 0x2008;
	private static final int MSG_COMMUNICATION_READID_COMMAND = 0x2009;
	private static final int MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND = 0x200A;
	private static final int MSG_COMMUNICATION_MODIFY_CODE_COMMAND = 0x200B;
	private static final int MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND = 0x200C;

	// error status reported by the meter
	private static final int MSG_COMMUNICATION_ON_RECEIVE_TEST_STATUS = 0x200D;
	// measurement synchronised from the meter
	private static final int MSG_COMMUNICATION_DEVICE_HAS_FINISH_MEASURE = 0x200E;
	/**
	 * Reports status 1 to both data callbacks and broadcasts MC state 1.
	 */
	private static final int MSG_COMMUNICATION_ON_RECEIVE_TEST_FINISHED = 0x200F;
	/**
	 * Reports status 2 to both data callbacks and broadcasts MC state 2.
	 */
	private static final int MSG_COMMUNICATION_MC_AUTHED = 0x2010;
	/**
	 * Posted by handleTickUpload; its handler uploads records on a worker thread.
	 */
	private static final int MSG_COMMUNICATION_UPLOAD_DATA = 0x2011;
	
	/**
	 * Created lazily on the first getBlueToothInstance call and kept for the life of the process.
	 */
	private static SN_MainHandler instance;

	/**
	 * The int extra holds getConnectionStatusCode of the new state, from 0 to 5.
	 */
	public static final String ACTION_SN_CONNECTION_STATE_CHANGED = "SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED";
	public static final String EXTRA_CONNECT_STATUS = "EXTRA_CONNECT_STATUS";
	/**
	 * The extra holds the meter's error code, or 0xff when the message carried none.
	 */
	public static final String ACTION_SN_ERROR_STATE = "SN_mainhandler.ACTION_SN_ERROR_STATE";	
	public static final String EXTRA_ERROR_STATUS = "EXTRA_ERROR_STATUS";
	/**
	 * The values sent here are 1, 2, 254 and 255, which come from the TEST_FINISHED, MC_AUTHED and
	 * SHUTDOWN_MC cases.
	 */
	public static final String ACTION_SN_MC_STATE = "SN_mainhandler.ACTION_SN_MC_STATE";
	public static final String EXTRA_MC_STATUS = "EXTRA_MC_STATUS";
	/**
	 * isConnecting treats PAIRING and CONNECTING as the same state; STATE_NON is the idle state
	 * that stopScan and the disconnect paths return to.
	 */
	private enum ConnectionState {
		STATE_NON, STATE_SEARCHING, STATE_PAIRING, STATE_CONNECTING, STATE_CONNECTED, STATE_DISCONNECTING
	}

	// member variables
	private Context context = null;
	/**
	 * setConnectionState broadcasts each change, but releaseConnections and the
	 * DEVICE_DISCONNECTED case also write this field directly, and those writes send no broadcast.
	 */
	private static ConnectionState connection_state = ConnectionState.STATE_NON;
	private SC_BlueToothSearchCallBack<BlueToothInfo> searchCallBack;
	private SC_BlueToothCallBack blueToothCallBack;
	/**
	 * The persistent measurement listener. Each initSDK call resets it to null, so it has to be
	 * registered again after initialisation.
	 */
	private static SC_CurrentDataCallBack<BloodSugarData> currentDataCallBack;
	/**
	 * A one-shot callback for readCurrentTestData. It is cleared after the first result is
	 * delivered.
	 */
	private SC_CurrentDataCallBack<BloodSugarData> currentTestCallBack;
	public static SC_DataCallBack<ArrayList<BloodSugarData>> historyCallBack;
	/**
	 * A one-shot callback, cleared once the time-set reply has been delivered.
	 */
	private SC_TimeSetCmdCallBack timeSetCallBack;
	/**
	 * Unlike the time-set callback, this one is kept after the clear-history feedback.
	 */
	private SC_CmdCallBack cmdCallBack;
	private NetReceiver netReceiver;
	
	private static boolean autoConnectPending = false;
	/**
	 * Set after a connect error or a dropped link while connectedAddress is known. handleTick1s
	 * then posts CONNECT_DEVICE to retry.
	 */
	private static boolean reconnectPending = false;
	/**
	 * Set when a BLE connect starts; CONNECT_SUCCESS and START_COM clear it. While it is set and
	 * the state is connecting, handleTick1s raises CONNECT_ERROR once the counter passes 15.
	 */
	private static boolean bleConnectPending = false;
	/**
	 * Switched on and off by the AUTO_SEND message and read by handleTick200ms.
	 */
	private static boolean autoSendEnabled = false;
	/**
	 * Recorded at START_COM. A non-null value means a link was already up, which turns a later
	 * error or drop into a reconnect attempt. A new search or an explicit disconnect clears it.
	 */
	private static String connectedAddress = null;
	/**
	 * Decides whether the BLE or the classic scanner and connection object is used for scanning,
	 * disconnecting and closing.
	 */
	private static boolean bleSupported = false;
	/**
	 * Measured in 1s timer ticks.
	 */
	private static int searchTimeout = 3;
	/**
	 * Filled by initSDK from TelephonyManager.getDeviceId.
	 */
	public static String IMEI = "";
	/**
	 * This class sets it to true only when an upload starts. While it stays true, handleTickUpload
	 * posts no further uploads.
	 */
	public static boolean isUploadBusy = false;
	/**
	 * Stored by initBluetoothAdapter, and again by initConnection.
	 */
	private static BluetoothAdapter bluetoothAdapter;
	private static SN_BluetoothConnection classicConnection;
	private static SN_BluetoothScan classicScanner;
	private static SN_BluetoothLeConnection bleConnection;
	private static SN_BluetoothLeScan bleScanner;
	/**
	 * Each timer is paired with the thread that runs it; the stop methods null both together.
	 */
	private static SN_Timer timer200ms;
	private static SN_Timer timer1s;
	private static SN_Timer uploadTimer;
	private static Thread timer200msThread;
	private static Thread timer1sThread;
	private static Thread uploadTimerThread;

	private SN_MainHandler() {
	}

	public static SN_MainHandler getBlueToothInstance() {
		if (instance == null) {
			instance = new SN_MainHandler();
		}
		return instance;
	}
	/**
	 * Returns bleSupported as last set by initBluetoothAdapter, an initSDK variant,
	 * connectBlueTooth, setBleSupported or close.
	 */
	public static boolean isBleState() {
			return bleSupported;
	}
	
	public static void setBleSupported(boolean bleSupported) {
		SN_MainHandler.bleSupported = bleSupported;
	}

	/**
	 * Selects BLE only when four things hold together: API level 18 or higher, a protocol of
	 * TRIVIDIA_BLE, WL_1 or WL_WEIXIN_BLE (or mode 1), and a package manager that reports the LE
	 * feature. The adapter is stored in the static field and also returned.
	 */
	@SuppressLint("NewApi")
	private BluetoothAdapter initBluetoothAdapter() {
		BluetoothAdapter adapter = null;
		// BluetoothManager and the LE API exist only from API 18 on, so older devices use the
		// default adapter and classic Bluetooth.
		if (Build.VERSION.SDK_INT >= 18) {
			if (Consts.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE) || Consts.protocolVersion.equals(ProtocolVersion.WL_1) || Consts.protocolVersion.equals(ProtocolVersion.WL_WEIXIN_BLE) || Consts.mode==1) {
				// LE
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					// ble
					bleSupported = true;
				} else {
					bleSupported = false;
				}
			}else{
				bleSupported = false;
			}
			BluetoothManager manager = (BluetoothManager) context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			adapter = manager.getAdapter();
		} else {
			bleSupported = false;
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		bluetoothAdapter = adapter;
		return bluetoothAdapter;
	}
	
	/**
	 * Returns false when no adapter was found, as well as when Bluetooth is off.
	 */
	public boolean isBlueToothEnable(){
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	private void unregisterNetReceiver() {
		// The receiver may already be gone with the context it was registered on.
		try {
			if (netReceiver != null) {
				context.unregisterReceiver(netReceiver);
			}
		} catch (Exception e) {
			System.out.println("Handler unregister :" + e);
		}
		// The field is cleared even when unregistering threw, so the next initSDK registers a
		// fresh receiver.
		netReceiver = null;
	}
	
	/**
	 * Uses WL_WEIXIN as the protocol. The steps run in a fixed order: the old receiver is dropped,
	 * context and protocol are set, the adapter is chosen, the keys are read, and finally the
	 * receiver and connections are set up.
	 */
	public void initSDK(Context mContext) {
		unregisterNetReceiver();
		context = mContext;
		currentDataCallBack = null;
		// This must be set before initBluetoothAdapter, because the BLE choice reads
		// Consts.protocolVersion.
		Consts.protocolVersion = ProtocolVersion.WL_WEIXIN;
		initBluetoothAdapter();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the READ_PHONE_STATE permission.
		IMEI = tm.getDeviceId();
		SCDataBaseUtils.createDateBaseIfNoExist(mContext);
		ComponentName cn = new ComponentName(mContext,SN_BluetoothLeService.class);
		try {
			// The keys come from the meta-data on this app's manifest entry for
			// SN_BluetoothLeService; concatenating with "" turns each value into a String.
			ServiceInfo info = mContext.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			Consts.AccessKey = "" + info.metaData.get("AccessKey");
			Consts.SecretKey = "" + info.metaData.get("SecretKey");
			if(Consts.AccessKey==null||Consts.SecretKey==null){
				throw new DeviceNoAuthenticateException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			// When the service is not declared, the method ends by throwing
			// DeviceNoAuthenticateException, and the receiver, timers and connections are never
			// set up.
			throw new DeviceNoAuthenticateException();
		}
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
		netReceiver = new NetReceiver();
		// close unregisters this receiver, and so does the next initSDK.
		context.registerReceiver(netReceiver, intentFilter);
		// This comes last because it starts the timers and builds the connections from the context
		// and adapter set above.
		initConnection(bluetoothAdapter);
	}
	
	/**
	 * Same sequence as the one-argument initSDK, but with the caller's protocol, which then drives
	 * the BLE choice.
	 */
	public void initSDK(Context mContext,ProtocolVersion version) {
		unregisterNetReceiver();
		context = mContext;
		currentDataCallBack = null;
		Consts.protocolVersion = version;
		initBluetoothAdapter();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		SCDataBaseUtils.createDateBaseIfNoExist(mContext);
		ComponentName cn = new ComponentName(mContext,SN_BluetoothLeService.class);
		try {
			ServiceInfo info = mContext.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			Consts.AccessKey = "" + info.metaData.get("AccessKey");
			Consts.SecretKey = "" + info.metaData.get("SecretKey");
			if(Consts.AccessKey==null||Consts.SecretKey==null){
				throw new DeviceNoAuthenticateException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new DeviceNoAuthenticateException();
		}
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
		netReceiver = new NetReceiver();
		context.registerReceiver(netReceiver, intentFilter);
		initConnection(bluetoothAdapter);
	}
	
	/**
	 * ble_Enable must not be null, since it is unboxed. false forces classic Bluetooth; true keeps
	 * whatever initBluetoothAdapter chose.
	 */
	public void initSDK(Context mContext, ProtocolVersion version, Boolean ble_Enable) {
		unregisterNetReceiver();
		context = mContext;
		currentDataCallBack = null;
		Consts.protocolVersion = version;
		initBluetoothAdapter();
		// This runs after initBluetoothAdapter so that it can override the LE-feature result.
		if(ble_Enable.booleanValue()==false){
			bleSupported = false;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		SCDataBaseUtils.createDateBaseIfNoExist(mContext);
		ComponentName cn = new ComponentName(mContext,SN_BluetoothLeService.class);
		try {
			ServiceInfo info = mContext.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			Consts.AccessKey = "" + info.metaData.get("AccessKey");
			Consts.SecretKey = "" + info.metaData.get("SecretKey");
			if(Consts.AccessKey==null||Consts.SecretKey==null){
				throw new DeviceNoAuthenticateException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new DeviceNoAuthenticateException();
		}
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
		netReceiver = new NetReceiver();
		context.registerReceiver(netReceiver, intentFilter);
		initConnection(bluetoothAdapter);
	}

	/**
	 * Any exception in these steps is caught and printed, so the steps after it are skipped. Once
	 * this has run, the timers and connections are gone and initSDK must be called again.
	 */
	public void close() {
		try {
			if (isSearching()) {
				stopScan();
			}
			releaseConnections();
			SN_Device.clearDevice();
			bleSupported = false;
			context.unregisterReceiver(netReceiver);
			netReceiver = null;
		} catch (Exception e) {
			System.out.println("Handler close :" + e);
		}
	}

	//设置当前时间
	public void setMCTime(Date dateTime, SC_TimeSetCmdCallBack callBack) {
		// If a second call arrives before the meter replies, its callback replaces the first.
		timeSetCallBack = callBack;
		SN_ReportLib.setTimeCmd(dateTime);
	}

	/**
	 * Uses a timeout of 3 one-second ticks.
	 */
	public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> callBack) {
		searchCallBack = callBack;
		searchTimeout = 3;
		requestStartSearch();
	}
	
	/**
	 * searchTimeout is compared with the 1s counter in handleTick1s.
	 */
	public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> callBack, int mSearchTimeout) {
		searchCallBack = callBack;
		searchTimeout = mSearchTimeout;
		requestStartSearch();
	}

	public void searchAndConnectDeviceWithMacAddress(String address){
		
	}
	/**
	 * In modes 1 and 2 the protocol is taken from the MAC address unless it is WL_1, and it is
	 * passed to the BLE factory. Outside WL_1, the device's BLE type decides bleSupported; WL_1
	 * keeps the current value. Clearing reconnectPending stops a pending automatic retry from
	 * racing this request.
	 */
	public void connectBlueTooth(BluetoothDevice device, SC_BlueToothCallBack callBack) {
		blueToothCallBack = callBack;
		reconnectPending = false;
			if(Consts.mode==1||Consts.mode==2){
				if(!Consts.protocolVersion.equals(ProtocolVersion.WL_1)){
					Consts.protocolVersion=ProtocolVersion.parseMacAddress(device.getAddress());
				}
				SN_BlueToothBleFactory.setProtocolVersion(Consts.protocolVersion);
			}
			// With WL_1, SN_Device gets the bleSupported value that was already set.
			if(Consts.protocolVersion!=ProtocolVersion.WL_1){
			boolean ble=ProtocolVersion.paserDeviceType(Consts.protocolVersion, device.getAddress());
			if (ble==false) {
				bleSupported=false;
				SN_Device.setDevice(device, -10, ble);
			}else{
				bleSupported=true;
				SN_Device.setDevice(device, -10, ble);
			}
			}else{
				SN_Device.setDevice(device, -10, bleSupported);
			}
		 // The actual connect happens in the CONNECT_DEVICE case on the handler's thread.
		 SN_MainMsg.sendMsg(MSG_CONNECTION_CONNECT_DEVICE);
	}
	
	
	/**
	 * The ble argument counts only when isBleState is true; otherwise the device is stored as
	 * classic. bleSupported itself is not changed here.
	 */
	public void connectBlueTooth(BluetoothDevice device, boolean ble, SC_BlueToothCallBack callBack) {
		blueToothCallBack = callBack;
		reconnectPending = false;
		if (isBleState()) {
			// ble
			SN_Device.setDevice(device, -10, ble);
		} else {
			SN_Device.setDevice(device, -10, false);
		}
		SN_MainMsg.sendMsg(MSG_CONNECTION_CONNECT_DEVICE);
	}
	
	/**
	 * The disconnect itself runs in the DISCONNECT_DEVICE case, which also stops automatic
	 * reconnects.
	 */
	public void disconnectDevice() {
		SN_MainMsg.sendMsg(MSG_CONNECTION_DISCONNECT_DEVICE);
	}
	
	//测量当前值
	public void readCurrentTestData(SC_CurrentDataCallBack<BloodSugarData> callBack) {
		// The result comes back in the CURRENT_RESULT case, which clears this callback after
		// delivering it.
		currentTestCallBack = callBack;
		SN_ReportLib.ReadCurrentDataCmd();
	}
	
	//获取保存在机器里面的历史值
	public void readHistoryDatas(SC_DataCallBack<ArrayList<BloodSugarData>> callBack) {
		// The history command goes through SN_ReportLib; this class only stores the callback in
		// the static field.
		historyCallBack = callBack;
		SN_ReportLib.ReadHistoryDatasCmd();
	}
	
	//删除机器里面的历史值
	public void clearHistory(SC_CmdCallBack callBack) {
		// The CLEAR_HISTORY case passes the meter's result code to this callback.
		cmdCallBack = callBack;
		SN_ReportLib.ClearHistoryDatasCmd();
	}
	
	//注册接受的测量结果 value变化通知
	public void registerReceiveBloodSugarData(SC_CurrentDataCallBack<BloodSugarData> callBack) {
		// Stays registered across readings until unRegisterReceiveBloodSugarData or the next
		// initSDK clears it.
		currentDataCallBack = callBack;
	}
	
	public void unRegisterReceiveBloodSugarData() {
		currentDataCallBack = null;
	}

	/**
	 * These three requests call the Trividia report library directly on the caller's thread,
	 * without going through the handler.
	 */
	public void requestAllRecord() {
		SN_ReportTrividiaLib.requestALLRecords();
	}

	public void requestFirstRecord() {
		SN_ReportTrividiaLib.requestFirstRecord();
	}

	public void requestLastRecord() {
		SN_ReportTrividiaLib.requestLastRecord();
	}

	/**
	 * Runs stopScan straight away on the caller's thread. cancelSearch instead posts a message and
	 * also shows a toast.
	 */
	public void stopSearch() {
		stopScan();
	}

	public void cancelSearch() {
		SN_MainMsg.sendMsg(MSG_CONNECTION_CANCEL_SEARCH);
	}
	
	/**
	 * Sends the error code as the int extra EXTRA_ERROR_STATUS.
	 */
	private void sendErrorBroadcast(int errorCode) {
		Intent intent = new Intent(ACTION_SN_ERROR_STATE);
		Bundle data = new Bundle();
		data.putInt(EXTRA_ERROR_STATUS, errorCode);
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Stopping each timer before starting it means a repeated initSDK leaves no older timer
	 * threads running. Modes 1 and 2 create both connection kinds, because the kind is picked per
	 * device at connect time; other modes create only the kind that matches bleSupported. Existing
	 * connections are reused, and any exception is only logged, so setup can stop partway.
	 */
	private void initConnection(BluetoothAdapter bluetoothAdapter) {
		try {
			SN_MainHandler.bluetoothAdapter = bluetoothAdapter;
			// The SN_MainMsg.sendMsg calls throughout this class depend on this registration.
			SN_MainMsg.setHandler(this);
			// init timers
			stopTimer1s();
			stopTimer200ms();
			stopUploadTimer();
			startTimer1s();
			startTimer200ms();
			startUploadTimer();
			// init connections
			if (Consts.mode == 1 || Consts.mode==2) {
				// getBlueToothBleConnection is a static accessor, so reusing the field keeps a
				// single BLE connection object.
				if (bleConnection == null) {
					bleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
				} else {
					LogUtil.log("SN_MainHandler", "BLEConnection has exsit!");
				}
				if(classicConnection == null){
					classicConnection = new SN_BluetoothConnection(context,SN_MainHandler.bluetoothAdapter);
				}
			} else {
				if (bleSupported) {
					if (bleConnection == null) {
						bleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection();
					} else {
						LogUtil.log("SN_MainHandler", "BLEConnection has exsit!");
					}
				} else {
					if(classicConnection == null){
						classicConnection = new SN_BluetoothConnection(context,SN_MainHandler.bluetoothAdapter);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log("SN_MainHandler", "open.Excption: " + e);
		}
	}
	
	/**
	 * The broadcast is sent with the new status code before connection_state is updated.
	 */
	private void setConnectionState(ConnectionState state) {
		// broadcast
		Intent intent = new Intent(ACTION_SN_CONNECTION_STATE_CHANGED);
		int status = getConnectionStatusCode(state);
		Bundle data = new Bundle();
		data.putInt(EXTRA_CONNECT_STATUS, status);
		intent.putExtras(data);
		context.sendBroadcast(intent);
		connection_state = state;
	}
	
	public boolean isSearching() {
		return (connection_state == ConnectionState.STATE_SEARCHING);
	}
	
	
	public boolean isConnecting() {
		return (connection_state == ConnectionState.STATE_CONNECTING
				|| connection_state == ConnectionState.STATE_PAIRING);
	}
	
	public boolean isConnected() {
		return (connection_state == ConnectionState.STATE_CONNECTED);
	}
	
	public boolean isDisconnecting() {
		return (connection_state == ConnectionState.STATE_DISCONNECTING);
	}

	public boolean isIdleState() {
		return (connection_state == ConnectionState.STATE_NON);
	}
	
	/**
	 * Maps the enum to 0 through 5 in declaration order; for example, STATE_CONNECTED gives 4.
	 */
	private int getConnectionStatusCode(ConnectionState state) {
		switch (state) {
		case STATE_NON:
			return 0;
		case STATE_SEARCHING:
			return 1;
		case STATE_PAIRING:
			return 2;
		case STATE_CONNECTING:
			return 3;
		case STATE_CONNECTED:
			return 4;
		case STATE_DISCONNECTING:
			return 5;
		default:
			return 0;
		}
		
	}

	/**
	 * Resetting the 1s counter makes the search timeout start from this request.
	 */
	private void requestStartSearch() {
		reconnectPending = false;
		timer1s.setCouter(0);
		SN_MainMsg.sendMsg(MSG_CONNECTION_START_SEARCH);
	}

	private void sendMcStateBroadcast(int state) {
		// broadcast
		Intent intent = new Intent(ACTION_SN_MC_STATE);
		Bundle data = new Bundle();
		data.putInt(EXTRA_MC_STATUS, state);
		intent.putExtras(data);
		context.sendBroadcast(intent);
	}
	
	private void releaseConnections() {
		// Stopping a timer nulls its field, so any tick message still queued returns early in its
		// handler instead of reaching connections that are being closed.
		stopTimer200ms();
		stopTimer1s();
		stopUploadTimer();
		// The connection that matches bleSupported is released, and it is disconnected only when
		// connected. In modes 1 and 2 the other connection is closed as well. The state is set to
		// NON directly, without a broadcast.
		if (isConnected()) {
			if (!bleSupported) {
				if (classicConnection != null) {
					classicConnection.disconnect();
					classicConnection.close();
					classicConnection = null;
				}
			} else {
				if (bleConnection != null) {
					bleConnection.disconnect();
					bleConnection.close();
					bleConnection = null;
				}
			}
		} else {
			if (!bleSupported) {
				if (classicConnection != null) {
					classicConnection.close();
					classicConnection = null;
				}
			} else {
				if (bleConnection != null) {
					bleConnection.close();
					bleConnection = null;
				}
			}
		}
		if (Consts.mode == 1 || Consts.mode == 2) {
			if (classicConnection != null) {
				classicConnection.close();
				classicConnection = null;
			}
			if (bleConnection != null) {
				bleConnection.close();
				bleConnection = null;
			}
		}
		connection_state = ConnectionState.STATE_NON;
	}

	/**
	 * Status 17 comes from CONNECT_ERROR while connecting, and 16 from START_COM.
	 */
	private void notifyConnectFeedback(int status) {
		if (blueToothCallBack != null) {
			blueToothCallBack.onConnectFeedBack(status);
		}
		// Once 16 is delivered the callback is dropped. A later automatic reconnect therefore has
		// no callback to notify.
		if (status == 16) {
			//连接成功则不保留回调函数
			blueToothCallBack = null;
		}

	}

	/**
	 * stopScan first broadcasts STATE_NON, and then SEARCHING is broadcast, so listeners get two
	 * state changes for each start.
	 */
	private void startScan() {
		stopScan();
		setConnectionState(ConnectionState.STATE_SEARCHING);

		// Classic scanning means initialising SN_BluetoothScan and then starting adapter
		// discovery; BLE scanning goes through SN_BluetoothLeScan, which is given this handler.
		if (!bleSupported) {
			if (classicScanner == null) {
				classicScanner = new SN_BluetoothScan(context);
			}
			classicScanner.initial();
			bluetoothAdapter.startDiscovery();
		} else {
			if (bleScanner == null) {
				bleScanner = new SN_BluetoothLeScan(this, bluetoothAdapter);
			}
			bleScanner.scanLeDevice(true);

		}
	}
	
	/**
	 * Discovery is cancelled only if it is running. The classic scanner is closed and dropped
	 * whenever it exists, whatever bleSupported says.
	 */
	private void stopScan() {
		if (classicScanner != null) {
			if (bluetoothAdapter.isDiscovering())
				bluetoothAdapter.cancelDiscovery();
			classicScanner.close();
			classicScanner = null;
		}
		if (bleSupported && bleScanner != null) {
			bleScanner.scanLeDevice(false);
			bleScanner = null;
		}
		// This broadcasts STATE_NON even when nothing was scanning. Callers such as CONNECT_DEVICE
		// rely on this to reset the state before they set a connect state.
		setConnectionState(ConnectionState.STATE_NON);
	}
	
	/**
	 * Starts a new timer without stopping the old one. initConnection calls stopTimer200ms before
	 * this.
	 */
	private void startTimer200ms() {
		timer200ms = new SN_Timer(MSG_TIMER_TICK_200MS);
		timer200msThread = new Thread(timer200ms);
		timer200msThread.start();
	}
	
	/**
	 * The timer is closed and its thread interrupted; both fields are then nulled so the tick
	 * handler returns early.
	 */
	private void stopTimer200ms() {
		if (timer200msThread != null) {
			if (timer200ms != null)
				timer200ms.close();
			timer200msThread.interrupt();
			timer200msThread = null;
			timer200ms = null;
		}
	}

	/**
	 * Drives the search timeout, the reconnect retries and the BLE connect timeout in
	 * handleTick1s.
	 */
	private void startTimer1s() {
		timer1s = new SN_Timer(MSG_TIMER_TICK_1S);
		timer1sThread = new Thread(timer1s);
		timer1sThread.start();
	}
	
	private void stopTimer1s() {
		if (timer1sThread != null) {
			if (timer1s != null)
				timer1s.close();
			timer1sThread.interrupt();
			timer1sThread = null;
			timer1s = null;
		}
	}
	
	/**
	 * Drives the periodic upload check in handleTickUpload.
	 */
	private void startUploadTimer() {
		uploadTimer = new SN_Timer(MSG_TIMER_TICK_UPLOAD);
		uploadTimerThread = new Thread(uploadTimer);
		uploadTimerThread.start();
	}
	
	private void stopUploadTimer() {
		if (uploadTimerThread != null) {
			if (uploadTimer != null)
				uploadTimer.close();
			uploadTimerThread.interrupt();
			uploadTimerThread = null;
			uploadTimer = null;
		}
	}
	
	/**
	 * Registered by initSDK for CONNECTIVITY_ACTION broadcasts.
	 */
	public class NetReceiver extends BroadcastReceiver {  

	    @Override  
	    public void onReceive(final Context context, Intent intent) {  
	         ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	         NetworkInfo gprs;
	         try {  
	             // If the mobile network query fails, mobile is treated as absent, and the null
	             // check below then ends the method.
	             gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	         } catch (Exception e) {  
	             e.printStackTrace();  
	             gprs = null;
	         }  
	         NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	         if(gprs==null){
	        	 return;
	         }
	         // connectivity is only queried, no action is taken on it
	         if (!gprs.isConnected()) {
	        	 wifi.isConnected();
	         }
	    }  

	}  
	

	// handle 200ms timer
	private void handleTick200ms() {
		// With auto-send on, each tick is logged. A counter below 1000 returns early; at 1000 or
		// above, the counter goes back to 0.
		int c;
		if (timer200ms == null)
			return;

		c = timer200ms.getCounter();

		if (autoSendEnabled) {
			LogUtil.log("SN_MainHandler",
					"MSG_TIMER_TICK_200MS.autoSend");
			if (c < 1000)
				return;
			timer200ms.setCouter(0);
		}
	}

	// handle 1s timer
		private void handleTick1s() {
			// The three checks below all read the same counter value c, and each one resets the
			// counter when it fires. Because of that, the first check to fire restarts the timing
			// for the others.
			int c;
			if (timer1s == null)
				return;

			c = timer1s.getCounter();
			// The search is stopped once c is greater than searchTimeout; with the default of 3,
			// that happens at c = 4.
			if (isSearching() && autoConnectPending) {
				if (c > searchTimeout) {
					LogUtil.log("SN_MainHandler",
							"MSG_TIMER_TICK_1S.AutoConnect");
					autoConnectPending = false;
					stopScan();
					timer1s.setCouter(0);

				}

			}

			if (reconnectPending && connectedAddress!=null) {
				// A retry fires when c is a multiple of 5 and below 3600. Examples are c = 5 or
				// 10, and c = 0 also passes the modulo test. Firing clears the flag and resets the
				// counter, so a failure has to set the flag again before another retry.
				if ((c % 5 == 0)) {
					if (c < 3600) {
						LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S.Reconnect");
						SN_MainMsg.sendMsg(MSG_CONNECTION_CONNECT_DEVICE);
						reconnectPending = false;
						timer1s.setCouter(0);
					}
				}
			}
			
			// Since CONNECT_DEVICE resets the counter when a BLE connect starts, CONNECT_ERROR is
			// posted at c = 16 if no success or START_COM has cleared the flag. This timeout needs
			// isConnecting, which is true only when a callback was present at connect time.
			if(bleConnectPending&&isConnecting()){
				if(c>15){
					LogUtil.log("SN_MainHandler", "MSG_TIMER_TICK_1S.Connecting");
					SN_MainMsg.sendMsg(MSG_CONNECTION_CONNECT_ERROR);
					bleConnectPending = false;
					timer1s.setCouter(0);
				}
			}
		}
		
		// handle upload Timer
		private void handleTickUpload() {
			// An upload is posted when a token and session exist, no upload is in progress, and c
			// exceeds 9. For example, c = 10 resets the counter and posts
			// MSG_COMMUNICATION_UPLOAD_DATA.
			int c;
			if (uploadTimer == null)
				return;

			c = uploadTimer.getCounter();
			// check token and whether is already uploading
			if (SCDataBaseUtils.getTokenAndSession() != null && !isUploadBusy) {
				if (c > 9) {
					uploadTimer.setCouter(0);
					SN_MainMsg.sendMsg(MSG_COMMUNICATION_UPLOAD_DATA);
				}
			}
		}
	
	/**
	 * Runs on this handler's Looper thread, so the connection state and callbacks change here in
	 * the order the messages arrive. Payloads arrive in the message Bundle under "msgarg" or
	 * "msgbuf".
	 */
	@Override
	public void handleMessage(Message msg) {
		byte[] buf; // data receive buffer

		switch (msg.what) {
		// The first AUTO_SEND turns auto-send on and the next turns it off. It is turned on only
		// while the 200ms timer exists, and its counter restarts from 0.
		case MSG_COMMUNICATION_AUTO_SEND_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_AUTO_SEND_COMMAND");
			if(autoSendEnabled){
				autoSendEnabled = false;
			}else{
				if(timer200ms!=null){
					timer200ms.setCouter(0);
					autoSendEnabled = true;
				}
			}
			break;
		case MSG_TIMER_TICK_200MS:
			handleTick200ms();
			break;
		case MSG_TIMER_TICK_1S:
			handleTick1s();
			break;
		case MSG_TIMER_TICK_UPLOAD:
			handleTickUpload();
			break;
		// /////////////CONNECTION_MESSAGES/////////////////////////
		case MSG_CONNECTION_START_SEARCH:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_START_SEARCH");
			try {
				// A new search forgets the last connected device, so errors or drops no longer
				// lead to reconnect attempts.
				connectedAddress = null; 
				reconnectPending = false;
				startScan();
			} catch (Exception e) {
				System.out
						.println("Hud_MainMsg MSG_CONNECTION_START_SEARCH:"
								+ e);
			}
			break;
		case MSG_CONNECTION_SEARCH_STARTED:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_STARTED");
			EventHandler.getInstance();
			EventHandler.showToast(context, "开始搜索设备");
			break;

		case MSG_CONNECTION_CANCEL_SEARCH:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CANCEL_SEARCH");
			stopScan();
			EventHandler.getInstance();
			EventHandler.showToast(context, "取消搜索");
			break;
		case MSG_CONNECTION_SHOW_NEW_DEVICE:
			LogUtil.log("SN_MainHandler",
					"MSG_CONNECTION_SHOW_NEW_DEVICE");
			// The found device is read from "msgarg". It is skipped when it is missing or when no
			// search callback is registered.
			Bundle b = msg.getData();
			if (b != null) {
				BlueToothInfo device = new BlueToothInfo();
				device = (BlueToothInfo) b.getSerializable("msgarg");
				if (device == null||searchCallBack==null)
					break;
				searchCallBack.onBlueToothSeaching(device);
			}
			break;

		case MSG_CONNECTION_SEARCH_FINISH:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_SEARCH_FINISH");
			// The scan is stopped only if a search is still in progress, which avoids a second
			// STATE_NON broadcast.
			if (isSearching()) {
				stopScan();
				SN_Device.getDevice();
			}
			break;

		case MSG_CONNECTION_CONNECT_ERROR:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_ERROR");
			// Feedback 17 reaches the caller only while connecting or pairing. An error that
			// arrives in any other state is not reported to the callback.
			if(isConnecting()){
				notifyConnectFeedback(17);
			}
			// This needs the connection object for the current kind to exist, since it is
			// dereferenced without a check.
			if (!bleSupported) {
				classicConnection.disconnect();
			} else {
				bleConnection.disconnect();
			}
			setConnectionState(ConnectionState.STATE_NON);
			// With a known address, the counter reset lets handleTick1s retry on a later multiple
			// of 5. Without one, the user is only shown a toast.
			if (connectedAddress != null) {
				reconnectPending = true;
				timer1s.setCouter(0);
			} else {
				EventHandler.getInstance();
				EventHandler.showToast(context, "连接异常，重新搜索！");
			}
			break;

		case MSG_CONNECTION_CONNECTED:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECTED");
			// Reached only in classic mode, with classicConnection set: the connect attempt is
			// stopped and communication is started.
			classicConnection.stopconnectDevice();
			classicConnection.startCom();
			break;

		case MSG_CONNECTION_DISCONNECT_DEVICE:
			LogUtil.log("SN_MainHandler",
					"MSG_CONNECTION_DISCONNECT_DEVICE");
			// The state is DISCONNECTING until the link reports DEVICE_DISCONNECTED, which closes
			// the connection and sets STATE_NON.
			setConnectionState(ConnectionState.STATE_DISCONNECTING);
			EventHandler.getInstance();
			EventHandler.showToast(context, "断开连接......");
			if (!bleSupported) {
				classicConnection.disconnect();
			} else {
				bleConnection.disconnect();
			}
			// Clearing these means the drop that follows is treated as intended and is not
			// reconnected.
			connectedAddress = null;
			reconnectPending = false;
			break;

		case MSG_CONNECTION_DEVICE_DISCONNECTED:
			LogUtil.log("SN_MainHandler",
					"MSG_CONNECTION_DEVICE_DISCONNECTED");
			// The toast is skipped when the state is already idle, for example after an error has
			// already set STATE_NON.
			if(connection_state!=ConnectionState.STATE_NON){
				EventHandler.getInstance();
				EventHandler.showToast(context, "SN已断开连接！");
			}
			// A known address here means the drop was not requested: the state is marked
			// disconnecting, the link is torn down, and a reconnect is scheduled from a zeroed
			// counter.
			if (connectedAddress != null) {
				LogUtil.log("SN_MainHandler",
						"MSG_CONNECTION_DEVICE_DISCONNECTED connected_device_address != null");
				// This is a direct write with no broadcast, so that the isDisconnecting check
				// below also closes the connection for an unrequested drop.
				connection_state = ConnectionState.STATE_DISCONNECTING;
				if (!bleSupported) {
					classicConnection.disconnect();
				} else {
					bleConnection.disconnect();
				}
				//反应时间
				reconnectPending = true;
				timer1s.setCouter(0);
				//反应时间

			}

			// The connection is closed here but the field is kept, so CONNECT_DEVICE can reuse the
			// same object.
			if (isDisconnecting()) {
				if (!bleSupported) {
					classicConnection.close();
				} else {
					bleConnection.close();
				}
			}

			// Every disconnect ends in a STATE_NON broadcast, whichever way it was reached.
			setConnectionState(ConnectionState.STATE_NON);
			break;

		case MSG_CONNECTION_START_COM:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_START_COM");

			// This is the only place the state becomes CONNECTED. Recording the address is what
			// enables later reconnects.
			setConnectionState(ConnectionState.STATE_CONNECTED);
			connectedAddress = SN_Device.getDevice().getAddress();
			EventHandler.getInstance();
			EventHandler.showToast(context, "已连接" + " ： "
					+ SN_Device.getDevice().getName());
			bleConnectPending = false;
			reconnectPending = false;
			// Status 16 also drops the connect callback.
			notifyConnectFeedback(16);
			timer200ms.setCouter(0);
			timer1s.setCouter(0);
			uploadTimer.setCouter(0);
			break;

		case MSG_CONNECTION_PAIR_FAILED:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_PAIR_FAILED");
			// Only the link is torn down here; connection_state keeps whatever value it had, such
			// as PAIRING.
			if (!bleSupported) {
				if (classicConnection != null) {
					classicConnection.disconnect();
				}
			} else {
				if (bleConnection != null) {
					bleConnection.disconnect();
				}
			}

			break;

		case MSG_CONNECTION_CONNECT_DEVICE:
			LogUtil.log("SN_MainHandler", "MSG_CONNECTION_CONNECT_DEVICE");
			// stopScan broadcasts STATE_NON before the connect state below is set.
			stopScan();
			if (SN_Device.getDevice() != null) {
				// The kind of connection is chosen by SN_Device.isBleDevice, not by bleSupported.
				// With no classic connection object, the labelled break leaves this if and the
				// case ends with nothing done.
				classicCon: if (!SN_Device.isBleDevice()) {
					if (classicConnection == null)
						break classicCon;
					if (SN_Device.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
						setConnectionState(ConnectionState.STATE_PAIRING);
						classicConnection.pairDevice(SN_Device.getDevice());
					} else {
						// The CONNECTING state is set only when a callback is waiting. A reconnect
						// after a success has no callback, so the state stays NON while it
						// connects.
						if(blueToothCallBack!=null){
							setConnectionState(ConnectionState.STATE_CONNECTING);
						}
						classicConnection.connectDevice(SN_Device.getDevice());
					}
				} else {
					// The same rule applies on the BLE path: CONNECTING is set only when a
					// callback is waiting, so an automatic BLE reconnect stays at STATE_NON while
					// it connects.
					if(blueToothCallBack!=null){
						setConnectionState(ConnectionState.STATE_CONNECTING);
					}
					//反应时间
					bleConnectPending = true;
					// The counter reset starts the 15-tick BLE connect timeout in handleTick1s.
					timer1s.setCouter(0);
					//反应时间
					bleConnection.connect(SN_Device.getDevice().getAddress());
				}
				

			} else {

				EventHandler.getInstance();
				EventHandler.showToast(context, "未找到目标SN MAC地址，请重试!");
			}
			break;
		// Cancels the BLE connect timeout. The 1s timer can be null here if close ran first.
		case MSG_CONNECTION_CONNECT_SUCCESS:
			bleConnectPending = false;
			if(timer1s!=null){
				timer1s.setCouter(0);
			}
			break;
		// /////////////COMMUNICATION_MESSAGES////////////////////////
		case MSG_COMMUNICATION_SEND_COMMAND:
			// Only the buffer reference is logged; no command is sent from here.
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_SEND_COMMAND:"
					+ msg.getData().getByteArray("msgbuf"));
			break;

		case MSG_COMMUNICATION_RECEIVE_COMMAND:
			break;

		case MSG_COMMUNICATION_REQUEST_HUD_VERSION:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_REQUEST_HUD_VERSION");
			
			break;

		case MSG_COMMUNICATION_ISCONNECT_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_ISCONNECT_COMMAND");
			msg.getData().getInt("msgarg");
			break;
		case MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND");
			// The measurement must be present, because the log line dereferences it. The listener
			// and the one-shot test callback both get the data and status 3.
			BloodSugarData data = (BloodSugarData) msg.getData().getSerializable("msgarg");
			LogUtil.log("SN_MainHandler", data.getCreatTime().toLocaleString()+":"+String.valueOf(data.getBloodSugarValue())+"温度："+String.valueOf(data.getTemperature()));
			if(currentDataCallBack!=null){
				currentDataCallBack.onReceiveSucess(data);
				currentDataCallBack.onStatusChange(3);
			}
			// The test callback is cleared after this so that it fires only once.
			if(currentTestCallBack!=null){
				currentTestCallBack.onReceiveSucess(data);
				currentTestCallBack.onStatusChange(3);
				currentTestCallBack = null;
			}
			break;
		case MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND");
			break;
		case MSG_COMMUNICATION_TIMER_SET_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_TIMER_SET_COMMAND");
			// The reply bytes are year, month, day, hour and minute in that order, and at least 5
			// bytes are needed. For example, bytes 24, 3, 15, 9, 30 give Date(124, 2, 15, 9, 30),
			// which is 15 March 2024 at 09:30.
			buf = msg.getData().getByteArray("msgbuf");
			int mYear = 100 + (buf[0] & 0xff);
			int mMonth = (buf[1] & 0xff) - 1;
			int mDay = buf[2] & 0xff;
			int mHour = buf[3] & 0xff;
			int mMinite = buf[4] & 0xff;
			// The Date constructor counts years from 1900, so adding 100 turns the meter's year
			// byte into an offset from 2000. The meter counts months from 1 (as setTimeCmd sends
			// them), Date from 0. The day, hour and minute bytes are passed through as received.
			Date date = new Date(mYear, mMonth, mDay, mHour, mMinite);
			if(buf!=null && timeSetCallBack!=null){
				timeSetCallBack.onTimeSetCmdFeedback(date);
				timeSetCallBack = null;
			}
			break;
		case MSG_COMMUNICATION_READID_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_READID_COMMAND");
			break;
		case MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND");
			// The result defaults to 0 when absent and is passed through without interpretation.
			int result = msg.getData().getInt("msgarg", 0);
			if(cmdCallBack!=null){
				cmdCallBack.onCmdFeedback(result);
			}
			break;
		case MSG_COMMUNICATION_MODIFY_CODE_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_MODIFY_CODE_COMMAND");
			msg.getData().getInt("msgarg", 0);
			break;
		case MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND:
			LogUtil.log("SN_MainHandler", "MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND");
			// A result of 0 broadcasts 255 and sends status 5, and 1 broadcasts 254 and sends
			// status 4. Any other value does nothing.
			int result3 = msg.getData().getInt("msgarg", 0);
			if(result3==0){
				sendMcStateBroadcast(255);
				if(currentDataCallBack!=null){
					currentDataCallBack.onStatusChange(5);
				}
			}else if(result3==1){
				sendMcStateBroadcast(254);
				if(currentDataCallBack!=null){
					currentDataCallBack.onStatusChange(4);
				}
			}
			break;
		case MSG_COMMUNICATION_ON_RECEIVE_TEST_STATUS:
			// The default is 0xff when the code is missing, and every code is broadcast before the
			// 0x10 check.
			int errorcode = msg.getData().getInt("msgarg", 0xff);
			// 错误通知
			sendErrorBroadcast(errorcode);
			if(errorcode == 0x10){
				// error 0x10: disconnect from the meter
				SN_MainMsg.sendMsg(MSG_CONNECTION_DISCONNECT_DEVICE);
			}
			break;
		case MSG_COMMUNICATION_ON_RECEIVE_TEST_FINISHED:
			// Unlike the CURRENT_RESULT case, this status update does not clear the test callback.
			if(currentTestCallBack!=null){
				currentTestCallBack.onStatusChange(1);
			}
			sendMcStateBroadcast(1);
			if(currentDataCallBack!=null){
				currentDataCallBack.onStatusChange(1);
			}
			break;
		case MSG_COMMUNICATION_MC_AUTHED:
			// The same order as TEST_FINISHED, with status 2: the test callback first, then the
			// broadcast, then the listener.
			if(currentTestCallBack!=null){
				currentTestCallBack.onStatusChange(2);
			}
			sendMcStateBroadcast(2);
			if(currentDataCallBack!=null){
				currentDataCallBack.onStatusChange(2);
			}
			break;
		case MSG_COMMUNICATION_UPLOAD_DATA:
			// The busy flag is set on the handler thread before the worker starts, so the next
			// upload tick cannot post a second upload. The database read and the network upload
			// run on the new thread.
			isUploadBusy = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The upload is skipped when there are no uncommitted records.
					ArrayList<SC_BloodSuger> datas = SCDataBaseUtils.getUnCommitedDatas();
					if (datas != null && datas.size() != 0) {
						AuthenticateUtils.uploadDatas(datas);
					}
					
				}
			}).start();
			break;
		case MSG_COMMUNICATION_DEVICE_HAS_FINISH_MEASURE:
			// The synced measurement comes from "msgarg".
			BloodSugarData mdata = (BloodSugarData) msg.getData().getSerializable("msgarg");
			if(currentDataCallBack!=null){
				currentDataCallBack.onReceiveSyncData(mdata);
				// The meter is acknowledged with the record's data number only when a listener
				// received it, so with no listener the sync gets no acknowledgement.
				SN_ReportLib.sendSycCmdFeedback(mdata.getDataNum());
			}
			break;
		}
	}
}
