/*
 * Runs a sticky foreground service that starts and binds the pedometer NotifyService and receives
 * its step events through a Handler. Each step event stores today's count in preferences under a
 * date-keyed name, refreshes the step notification and forwards the event to the Handler a bound
 * client set. Clients bind, call getInstance on the returned binder and then setHandler. A
 * broadcast registered under Constant.APPNAME resets today's count when its ClearDate is today,
 * then restarts and rebinds NotifyService. onCreate must load settings and start the step service
 * before it builds the foreground notification.
 */
package cn.lanroren.anyhealthee.base;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.modules.walk.WalkDataUpload;
import cn.lanroren.anyhealthee.util.AlarmSet;
import cn.lanroren.anyhealthee.util.NotificationFactory;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.pedometer.DataManager;
import cn.lanroren.pedometer.NotifyService;
import cn.lanroren.pedometer.PreferenceService;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class LocalService extends Service {
	private Context context;
	private ShareUtil prefs;
	private Handler handler;
	private Handler outHandler;
	private Notification notification;
	/**
	 * START_STICKY is returned from every onStartCommand, so the system recreates the service
	 * after killing it.
	 */
	private final int mode = Service.START_STICKY;
	private boolean enabled = true;
	private Intent serviceIntent;
	NotificationManager notificationManager;
	/**
	 * Null until onServiceConnected and again after onServiceDisconnected; the receiver and
	 * onDestroy test it to decide whether a binding exists.
	 */
	private NotifyService notifyService = null;
	
	/**
	 * Returned from onBind so a bound client can reach this running instance and call setHandler
	 * on it.
	 */
	public class LocalBinder extends Binder {
		public LocalService getInstance() {
			return LocalService.this;
		}
	}
	
	private final IBinder binder = new LocalBinder();
	
	private BroadcastReceiver dateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Calendar cal = Calendar.getInstance();
			Date dte = cal.getTime();
			String date = SFDateUtil.getStringByFormat(dte, "yyyy-MM-dd");
			// ClearDate is compared as text with today in yyyy-MM-dd form, so only a broadcast for
			// today's date resets the stored count.
			String bcDate = intent.getStringExtra("ClearDate");
			if(date.equals(bcDate)){
				//Clear Step Value that has not delete
				prefs.setStringValue(intent.getStringExtra("ClearDate")+"Steps", "0");
				updateStepNotification("0");	
				// Id 1 is the startForeground id, so this replaces the ongoing notification
				// instead of adding a second one.
				notificationManager.notify(1, notification);	
				if (outHandler != null){
					Message msg = Message.obtain();
					// Code 7 is the same code the step handler forwards before a cloud sync, so
					// the client handles both alike.
					msg.what = 7;
					outHandler.sendMessage(msg);
				}	
				if(notifyService!=null){
					NotificationFactory.createNotification(context, SFStringUtil.GetHashCode(intent.getStringExtra("ClearDate")),  "系统消息", "警告", "警告:"+intent.getStringExtra("ClearDate")+"数据被非正常修改！", true, true);
					// Unbind, stop, start and rebind restart NotifyService; onServiceConnected
					// then runs again and reinstalls the sensitivity and handler.
					LocalService.this.context.unbindService(serviceConnection);
					LocalService.this.context.stopService(serviceIntent);
					LocalService.this.context.startService(serviceIntent);
					LocalService.this.context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
			}else{
				// For any other date nothing is reset; only the notification is posted, with an id
				// taken from the date string's hash.
				NotificationFactory.createNotification(context, SFStringUtil.GetHashCode(intent.getStringExtra("ClearDate")),  "系统消息", "警告", "警告:"+intent.getStringExtra("ClearDate")+"数据被非正常修改！", true, true);
			}
		}
	};
	
	/**
	 * Copies profile values from preferences into the pedometer DataManager, using defaults where
	 * unset; called from onCreate and again on each onStartCommand.
	 */
	private void applyUserSettings() {
		DataManager dataManager = DataManager.getInstance(this);
		int sex = 0;
		int khxb = prefs.getIntValue("khxb", 1);		
		// Only khxb 2 maps to sex 1; any other value, including the default 1, gives 0.
		if (khxb == 2) sex = 1;
		dataManager.setSex(sex);
		
		int goal = prefs.getIntValue("EverydayStep", 12000);
		dataManager.setGoal(goal);
		dataManager.setIdleTimer(120);
		dataManager.setMonitorStart(0);
		dataManager.setMonitorEnd(1440);
		dataManager.setNonAchievedTimer(120);
		int age = SFDateUtil.getAge(prefs.getStringValue("birthDay", "1985-05-01"));
		dataManager.setAge(age);
		float height = prefs.getFloatValue("height", 170.0f);
		dataManager.setHeight(height);
		float weight = prefs.getFloatValue("weight", 70.0f);
		dataManager.setWeight(weight);
		dataManager.close();
	}
	
	/**
	 * Posts the message as a method=2151 request through SFAccessQueue; the response, any failure
	 * and any exception are all ignored.
	 */
	private void uploadLog(String logMsg){
		try{
			String data = "method=2151&iLYFL=3&sLYNR=Android("+SFMobileUtil.getVersionName(this)+")"+":";
			// A 200-character message is cut to its first 170 characters; one of exactly 170
			// passes through unchanged.
			if(logMsg.length() >= 170)
				logMsg = logMsg.substring(0, 170);
			data +=logMsg;
			SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(),  data,"", true, true ,new ISFDataListener(){
	
				public void handleResponse(JSONObject jsonObject) {
				}
	
				@Override
				public void onFailure(int errCode, String errMsg) {
				}
	
				@Override
				public void onSuccess(Object obj) {
					handleResponse((JSONObject)obj);
				}
				
			});
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The handler must exist before bindService, because onServiceConnected hands this field to
	 * NotifyService.
	 */
	private void startStepService() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				boolean[] alarmType = AlarmSet.getAlarmType(context);
				final Calendar curCal = Calendar.getInstance();
				// 0 is a step count, 7 a sync request, 2 the daily goal check, and 8 to 12 carry
				// text that is uploaded as a log.
				switch (msg.what) {
				case 0:
					try {
						Calendar cal = Calendar.getInstance();
						Date dte = cal.getTime();
						String date = SFDateUtil.getStringByFormat(dte, "yyyy-MM-dd");
						// msg.obj holds the running count as text, which replaces today's stored
						// value.
						prefs.setStringValue(date+"Steps", msg.obj.toString());
						prefs.setStringValue("laststeptime",SFDateUtil.getStringByFormat(dte, "yyyy-MM-dd HH:mm:ss"));
						int stepevent = prefs.getIntValue("stepevent", 0);
						// Counts every step event received.
						prefs.setIntValue("stepevent", stepevent+1);
						// onCreate sets status_Bar true, so the notification stays current unless
						// something later clears it.
						if (prefs.getBooleanValue("status_Bar", true)) {
							updateStepNotification(msg.obj.toString());	
							notificationManager.notify(1, notification);				
						}
						if (outHandler != null){
							Message msgBack = Message.obtain();
							msgBack.what = msg.what;
							msgBack.obj = msg.obj.toString();
							outHandler.sendMessage(msgBack);
						}
					} catch (Exception ee) {
						// Any failure here, such as a null msg.obj, is sent to uploadLog instead
						// of escaping the handler.
						uploadLog("处理计步事件通知错误："+ee.getMessage());
					}
					break;
				case 7:
					try {
						if (outHandler != null){
							Message msgBack = Message.obtain();
							msgBack.what = msg.what;
							outHandler.sendMessage(msgBack);
						}
						WalkDataUpload.synchStepData(context, true, false);
					} catch (Exception ex) {
						uploadLog("云端数据同步错误："+ex.getMessage());
					}
					break;
				case 2:
					// The key is today's yyyyMMdd plus _MeetGoal, so the goal notification fires
					// at most once per day; later code 2 messages that day find the key and skip
					// it.
					String stepStatusKey = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMdd")+"_MeetGoal";
					if(!prefs.hasValue(stepStatusKey)){
						NotificationFactory.createNotification(context, SFStringUtil.GetHashCode(String.valueOf(curCal.getTimeInMillis())),  context.getResources().getText(R.string.app_name).toString(), "达到运动目标", "请注意，您有可能运动过量，请酌情控制运动量", alarmType[0], alarmType[1]);
						prefs.setIntValue(stepStatusKey, 1);
					}
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					// uploadLog cuts the text to 170 characters.
					uploadLog(msg.obj.toString() );
					break;
				}
				super.handleMessage(msg);
			}};
		PreferenceService minPref = new PreferenceService(context);
		minPref.setAppName(Constant.APPNAME);
		minPref.setUserID(String.valueOf(prefs.getStringValue("khbh","1001")));
		serviceIntent = new Intent(context, NotifyService.class);	
		// Started before binding, so NotifyService keeps running after an unbind until stopService
		// is called.
		context.startService(serviceIntent);
		context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			notifyService = ((NotifyService.LocalBinder) binder).getInstance();
			notifyService.setSensitivity(5.0f);
			notifyService.setHandler(handler);
		}

		public void onServiceDisconnected(ComponentName className) {
			notifyService = null;
		}
	};

	/**
	 * Only rebuilds the notification field; callers must pass it to notify or startForeground to
	 * show it. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent that opens
	 * MainActivity.
	 */
	private void updateStepNotification(String txt){
		Intent intent = new Intent(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = new NotificationCompat.Builder(this)
			.setContentTitle(txt+"步")
			.setContentText("计步中...")
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(R.mipmap.ic_launcher)
			.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
			.setContentIntent(pIntent)
			.build();
		
	}

	// Builds the log file path; nothing is written.
	public void myLog(String mesg) {
		String sdcardPath = Environment.getExternalStorageDirectory().getPath()+File.separator+"LANROREN"+File.separator+"Log"+File.separator+"anyhealth.txt";
		boolean logEnabled = enabled;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void onCreate() {
		super.onCreate();
		// The receiver and the NotifyService binding are registered on the application context, so
		// onDestroy undoes them through the same context.
		context = getApplicationContext();
		notificationManager = ((NotificationManager) context.getSystemService(NOTIFICATION_SERVICE));
		prefs = new ShareUtil(LocalService.this, "SFAnyhealthEE");
		/*用户配置信息加载*/
		applyUserSettings();
		/*启动计步服务*/
		startStepService();
		prefs.setBooleanValue("status_Bar", true);
		Calendar cal = Calendar.getInstance();
		Date dte = cal.getTime();
		String date = SFDateUtil.getStringByFormat(dte, "yyyy-MM-dd");
		String steps = prefs.getStringValue(date + "Steps", "0");
		updateStepNotification(steps);	
		// The foreground id 1 is the id later notify(1, ...) calls use to update the count.
		startForeground(1, notification);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.APPNAME);
		context.registerReceiver(dateReceiver, filter);
	}

	@Override
	public void onDestroy() {
		if (prefs.getBooleanValue("status_Bar", true)) {
			// Passing true also removes the step notification.
			stopForeground(true);
		}
		if(dateReceiver != null)
			context.unregisterReceiver(dateReceiver);
		if (notifyService != null) {
			context.unbindService(serviceConnection);
		}
		if (serviceIntent != null) {
			context.stopService(serviceIntent);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Every start command sends startService to NotifyService again and reloads the user
		// settings.
		serviceIntent = new Intent(context, NotifyService.class);
		context.startService(serviceIntent);
		applyUserSettings();
		return mode;
	}

	/**
	 * A null handler stops forwarding; code 0 messages carry the count as a String, and code 7
	 * messages carry no obj.
	 */
	public void setHandler(Handler handler) {
		this.outHandler = handler;
	}
}
