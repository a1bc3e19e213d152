/*
 * Counts steps from the accelerometer inside a sticky Android service and reports progress as
 * Messages to a Handler that a bound client supplies through setHandler. The sensor listener only
 * stores the newest event. StepThread polls that event every sampleDelayMs, runs the valley
 * detector in isStepChanged_algorithm2, and confirms steps through a window of amplitudes before
 * it adds steps, distance and calories under the service's own lock. A Timer calls
 * processPerMinuteNotification once a minute; it turns the step increase since the last tick into
 * an activity state, updates daily and continuous-run totals and saves them through DataManager.
 * initialize must run before the thread counts steps, because it loads the profile and derives
 * stepLength and stepCalories.
 */
package cn.lanroren.pedometer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Timer;
import java.util.TimerTask;

public class NotifyService extends Service {

	private static final String LOG_TAG = NotifyService.class.getSimpleName();
	
	/**
	 * Returned from onBind so that in-process clients can get the service itself and call
	 * setHandler, turnOn, turnOff or setSensitivity on it.
	 */
	public class LocalBinder extends Binder {
		public NotifyService getInstance() {
			return NotifyService.this;
		}
	}
	
	/**
	 * Polling loop that turns detector results into counted steps; onStartCommand starts it and
	 * onDestroy stops it.
	 */
	class StepThread extends Thread
	{
		/**
		 * Set in run and cleared by stopRunning; the loop exits only after its current sleep ends.
		 */
		private boolean running;
		
		public StepThread()
		{
			running = false;
		}
		
		public void stopRunning()
		{
			running = false;
		}
		
		/**
		 * A step is credited only after sampleWindowLength candidate steps arrive without a gap
		 * longer than maxStepIntervalMs, and only if their mean amplitude passes
		 * process_threshold_sample; after that each candidate counts at once.
		 */
		public void run()
		{
			long cur_elapsed_time = -1;
			
			running = true;
			try
			{
				while(running)
				{
					// The listener can deliver events faster than this, so at most one event is
					// read every 50 ms and the ones in between are never seen.
					StepThread.sleep(sampleDelayMs);
					if(!belongToMonitorPeriod())
						continue;
					if(null == lastSensorEvent)
						continue;
					
					// Returns the valley depth when a step is detected and -1 otherwise, so only
					// positive values go on.
					float res = isStepChanged_algorithm2(lastSensorEvent);
					
					if(res > 0)
					{
						cur_elapsed_time = System.currentTimeMillis();
						// A pause over 2500 ms breaks the walk: the window restarts at index 0
						// with this step as its first sample, and no steps are credited.
						if(cur_elapsed_time - lastStepTime > maxStepIntervalMs)
						{
							log(LOG_TAG, (new SimpleDateFormat("HH:mm:ss")).format(Calendar.getInstance().getTime())+"两步间隔时间大于最大间隔时间");
							stepIndex = 0;
							windowSampleValue[stepIndex % sampleBufferLength] = res;
							windowSampleTime[stepIndex % sampleBufferLength] = cur_elapsed_time;
							lastStepTime = cur_elapsed_time;
						}
						else
						{
							// Candidates closer than 250 ms to the previous positive result are
							// dropped, although lastSampleTime still moves forward below.
							if(cur_elapsed_time - lastSampleTime > minStepIntervalMs)
							{
								// With a window length of 10, indexes 0 to 9 fill the window;
								// index 9 triggers validation, and later indexes wrap around the
								// ring through the modulo.
								stepIndex++;
								windowSampleValue[stepIndex % sampleBufferLength] = res;
								windowSampleTime[stepIndex % sampleBufferLength] = cur_elapsed_time;
								// 采样窗口填满后计算阈值
								if(stepIndex == sampleWindowLength-1)
								{
									cur_step_count = 0;
									// If the mean amplitude is too small, the window is discarded
									// and refilled starting from this sample.
									if(!process_threshold_sample())
									{
										thresholdFirstComputed = false;
										stepIndex = 0;
										windowSampleValue[stepIndex % sampleBufferLength] = res;
										windowSampleTime[stepIndex % sampleBufferLength] = cur_elapsed_time;
									}
									else
									{
										//计算走步数据
										synchronized (NotifyService.this) {
											// The whole validated window is credited at once; for
											// example, 10 steps at 0.71 m add 7.1 m of distance.
											stepCount += sampleWindowLength;
											distance += sampleWindowLength * stepLength;
											calories += sampleWindowLength * stepCalories;
											basalEnergy = dailyBasalEnergy;
										}
										processStepNotification();
									}
								}
								else if(stepIndex > sampleWindowLength-1)
								{
									// Once the window is validated, each further step is counted
									// singly, and its amplitude feeds the adaptive threshold.
									synchronized (NotifyService.this) {
										stepCount++;
										distance += stepLength;
										calories += stepCalories;
										basalEnergy = dailyBasalEnergy;
									}
									moving_average_threshold(res);
									processStepNotification();
								}
								// Only accepted steps move lastStepTime, so the 2500 ms gap check
								// measures time from the last accepted step.
								lastStepTime = cur_elapsed_time;
							}
						}
						// Any positive result moves lastSampleTime, even one rejected by the 250
						// ms check, so a fast burst keeps pushing the next accepted step later.
						lastSampleTime = cur_elapsed_time;
					}
				}
			}
			catch(Exception e)
			{
				// Any exception ends the thread after code 12 is sent; the next onStartCommand
				// sees the TERMINATED state and starts a new thread.
				sendNotification(12, "计步主线程错误："+e.getMessage());
			}
 		}
		
	}

	/**
	 * When false, log and startFile do nothing.
	 */
	private boolean saveLog = false;
	private BufferedReader bReader = null;
	private SensorManager sensorManager = null;

	// binder
	private final IBinder mBinder = new LocalBinder();

	/**
	 * Null until setHandler is called; sendNotification drops messages while it is null.
	 */
	private Handler messageHandler = null;

	private boolean listenSensors = true;

	private StepThread stepThread = null;
	private SensorEventListener listener_acc = null;
	
	/**
	 * The step thread writes these daily totals inside synchronized(NotifyService.this), and the
	 * minute timer reads them inside the synchronized processPerMinuteNotification.
	 */
	private int stepCount = 0;
	private float distance = 0;
	private float calories = 0;
	private float basalEnergy = 0;
	private int moveTimeModerate = 0;
	private int moveTimeRest = 0;
	
	private int maxActiveTime = 0;
	private int maxIdleTime = 0;
	private int valid_rest_state_minutes = 0;
	private int maxValidTime = 0;
	private float valid_modetate_distance = 0;
	private float valid_rest_distance = 0;

	/**
	 * dayStartMinute and dayMinuteIndex are minutes since midnight that bound the interval saved
	 * by processSportStateChange.
	 */
	private int dayStartMinute;
	private int dayMinuteIndex;
	private float stepLength;
	private float stepCalories;
	private float dailyBasalEnergy;

	//均值1的权重
	private float beta2 = 0.99f;
	private float alpha2 = 0.01f;
	
	//均值2的权重
	private float accBetaOne = 0.5f;
	private float accAlphaOne = 1f - accBetaOne;
	
	//阈值滑动平均的权重
	private float threshBetaOne = 0.8f;
	private float threshAlphaOne = 0.2f;
	
	/**
	 * Values below -1000 make smoothMagnitude use the first sample directly as the average.
	 */
	private float accAverage = -10000f;
	private float arithmeticAverage = -10000f;
	private long circle = -10000;
	private float circle_gamma = 0.81f;
	private float circle_epsilon = 0.2f;
	private int goal = 10000;
	private int nonAchievedTimer = 120;
	private int idleTimer = 60;
	
	private int monitorStart = 0;
	private int monitorEnd = 24 * 60;
	private String deviceId = "1001";
	private float height = 170;
	private float weight = 70;
	private int age = 18;
	private int sex = 0;
	private int stepMode = 0;
	private int idleInterval = 2;
	
	private boolean first_record_today = false;
	
	/**
	 * Totals as of the last minute tick; processSportStateChange subtracts them to get
	 * per-interval increases.
	 */
	private float lastSplr = -10001;
	private int pre_step_count = -10001;
	private float pre_distance = -10001;
	private float pre_calories = -10001;
	
	/**
	 * Lengths in minutes of the current runs of idle, active and valid states, and of idle time
	 * since the last idle reminder.
	 */
	private int cont_idle_minute = 0;
	private int cont_vigor_minute = 0;
	private int cont_moderate_minute = 0;
	private int cont_idle_state_minute = 0;

	/**
	 * True until the first interval of the day has been recorded; clearMaxTotalContinuVar sets it
	 * again when the day changes.
	 */
	private boolean firstTime = true;
	private int lastState;
	private boolean thresholdFirstComputed = true;
	private boolean goalNotified = false;
	private boolean halfGoalNotified = false;

	private String curDayString;

	private int nonAchievedTime = 0;

	//两次判定为已走步之间的最小采样时间差
	private float minStepIntervalMs = 250;
	//两次判定为已走步之间的最大采样时间差
	private float maxStepIntervalMs = 2500;
	//上一次判定为已走步的时间
	private long lastStepTime = -1;
	//最近一次采样的有效变化值判断时间
	private long lastSampleTime = -1;
	//前一个点的均值2
	private float accTimeFirst = -10001;
	//前第二个点的均值2
	private float accTimeSecond = -10001;
	/**
	 * Level the smoothed magnitude must reach or go below for a valley to count: the slow average
	 * minus actualThresh.
	 */
	private float threshMagnitude = -10001;
	//计步敏感度
    private float actualThresh = 5;
    //静态敏感度下限
	private float accThreshMin = 3.5f;
	//静态敏感度上限
	private float accThreshMax = 30;
	//敏感度分母调整
	private float accDenominator = 20;
	// 均值2的环形历史队列及其时间
	private float accThreshHistory[] = new float[20];
	private long accTimeHistory[] = new long[20];
	/**
	 * Next slot to write in the 20-entry ring of smoothed values and their timestamps.
	 */
	private int avgAccIndex = 0;
	// 谷值、谷值时间及对应震幅
	private float AP = -10001;
	/**
	 * Timestamp of the candidate valley; the step is decided only after minStepIntervalMs has
	 * passed from it.
	 */
	private long AP_time = -10000;
	private float AP_modify = -1;	
	
	/**
	 * isPeakValue marks a candidate valley waiting for confirmation; peakRiseTime stays true until
	 * the signal changes after that valley.
	 */
	private boolean isPeakValue = false;
	private boolean peakRiseTime = true;
	
	private boolean turnedOff = false;
	// 加速度传感器采样间隔(ms)
	private int sampleDelayMs = 50;
	/**
	 * Written by the sensor callback and read by the step thread; null until the first event, and
	 * the thread skips its turn while it is null.
	 */
	private SensorEvent lastSensorEvent = null;
	private int stepIndex = 0;
	//采样均值的最大先入先出队列大小
	private int sampleWindowLength = 10;

	// Alarm timer
	private Timer minuteTimer = null;
	private boolean started = false;

	/**
	 * Equal to sampleWindowLength, so the window arrays hold exactly one window and
	 * process_threshold_sample averages all of them.
	 */
	private int sampleBufferLength = sampleWindowLength;
	private float windowSampleValue[] = new float[sampleBufferLength];
	private long windowSampleTime[] = new long[sampleBufferLength];
	private float sampleRatio = 0.5f;
	private float sampleTolerance = 0.05f;
	private long sampleWindowStartTime = -10000;
	private int INUM = 2;
	private int cur_step_count = 0;
	private int peakChangedCount = 0;
	/**
	 * Sized 20 because the valley check stores 2 entries plus at most 18 from the history loop.
	 */
	private float[] accPeakChanges = new float[20];
	
	/**
	 * 电源锁
	 */
	private PowerManager.WakeLock mWakelock = null;
	
	private String logFileName = "pedometer.txt";
	private FileOutputStream logStream = null;

	/**
	 * Exponential smoothing of the squared magnitude. Filter 0 keeps 99% of the old value (slow
	 * baseline) and filter 1 keeps 50% (fast signal); for example, old 100 and value 120 give
	 * 100.2 and 110.
	 */
	private float smoothMagnitude(float value, float old, int filter) {
		// A sentinel old value means no average yet, so the sample itself becomes the average.
		if(old < -1000){
			this.listenSensors = false;
			return value;
		}
		switch (filter) {
		case 0:			
			return beta2*old + alpha2*value;
		case 1:
			return accBetaOne * old + accAlphaOne * value;
		default:
			return -10001;
		}
		
	}

	/**
	 * Re-reads the goal, timers, monitoring window and body profile only, and leaves the counters
	 * unchanged; onStartCommand calls it on every start after the first.
	 */
	private void loadSettings() {
		DataManager dm = DataManager.getInstance(NotifyService.this);
		goal = dm.getGoal();
		nonAchievedTimer = dm.getNonAchievedTimer();
		idleTimer = dm.getIdleTimer();
		monitorStart = dm.getMonitorStart();
		monitorEnd = dm.getMonitorEnd();
		height = dm.getHeight();
		weight = dm.getWeight();
		age = dm.getAge();
		sex = dm.getSex();
		dm.close();
	}

	/**
	 * Grows the current run of active states (6, 10, 14, 18) and records the longest run of the
	 * day.
	 */
	public void addActiveVar(int state, int deltaMinute) {
		if (isActiveState(state)) {
			cont_vigor_minute += deltaMinute;
			if (cont_vigor_minute > maxActiveTime)
				maxActiveTime = cont_vigor_minute;
		}

	}

	/**
	 * State 1 is the idle code that judgeSportState returns for fewer than 10 steps per minute.
	 */
	public void addIdleVar(int state, int deltaMinute) {
		if (state == 1) {
			cont_idle_minute += deltaMinute;

			if (cont_idle_minute > maxIdleTime)
				maxIdleTime = cont_idle_minute;
		}
	}

	/**
	 * The third parameter is the length of the interval in minutes. Idle intervals add to the rest
	 * totals and every other state adds to the moderate totals; the energy argument is added to
	 * the matching distance field, and the caller passes the calorie increase there.
	 */
	public void addPerDayVar(int state, float energy, int dayMinuteIndex) {
			switch (state) {
			case 1:
				moveTimeRest += dayMinuteIndex;
				valid_rest_distance += energy;
				break;
			case 6:
				moveTimeModerate += dayMinuteIndex;
				valid_modetate_distance += energy;
				break;
			case 10:
				moveTimeModerate += dayMinuteIndex;
				valid_modetate_distance += energy;
				break;
			case 14:
				moveTimeModerate += dayMinuteIndex;
				valid_modetate_distance += energy;
				break;
			case 18:
				moveTimeModerate += dayMinuteIndex;
				valid_modetate_distance += energy;
				break;
			default:
				moveTimeModerate += dayMinuteIndex;
				valid_modetate_distance += energy;
				break;
			}
			
			// Intervals in states 10, 14 or 18 also add to valid_rest_state_minutes.
			if(isValidState(state)){
				valid_rest_state_minutes += dayMinuteIndex ;
			}
	}

	/**
	 * Grows the current run of valid states and records the longest run of the day.
	 */
	public void addValidVar(int state, int deltaMinute) {
		if (isValidState(state)) {
			cont_moderate_minute += deltaMinute;

			if (cont_moderate_minute > maxValidTime)
				maxValidTime = cont_moderate_minute;
		}
	}

	public boolean belongToMonitorPeriod() {
		 return true;
	}

	public void clearActiveVar() {
		cont_vigor_minute = 0;
	}

	public void clearIdleVar() {
		cont_idle_minute = 0;
	}

	/**
	 * Resets everything at a day change. The snapshots are zeroed together with the totals, so the
	 * first interval of the new day starts from zero increases.
	 */
	public void clearMaxTotalContinuVar() {
		moveTimeModerate = 0;
		moveTimeRest = 0;
		valid_rest_state_minutes = 0;

		calories = 0;
		distance = 0;
		stepCount = 0;
		basalEnergy = 0;

		maxActiveTime = 0;
		maxIdleTime = 0;
		maxValidTime = 0;
		
		valid_modetate_distance = 0;
		valid_rest_distance = 0;
		
		first_record_today = false;

		cont_idle_state_minute = 0;
		firstTime = true;
		goalNotified = false;
		halfGoalNotified = false;

		clearIdleVar();
		clearActiveVar();
		clearValidVar();
		clearNonAchievedVar();
		
		// Matches the zeroed totals, so the next increase is not measured against yesterday's
		// values.
		pre_step_count = 0;
		lastSplr = 0;
		pre_distance = 0;
		pre_calories = 0;
	}

	public void clearNonAchievedVar() {
		nonAchievedTime = 0;
	}

	public void clearValidVar() {
		cont_moderate_minute = 0;
	}

	/**
	 * Works out daily basal energy for sex 0 or 1 (-1 for any other value), then the step length
	 * and the calories per step. For example, height 170 and weight 70 in mode 0 give 0.71 m and
	 * 0.53 × 0.71 × 0.0006213712 × 70 × 2.2046225 ≈ 0.036 per step. stepMode other than 0 scales
	 * the step length by 1.45 and uses 0.75 in place of 0.53.
	 */
	public void computePerStepStatis() {
		if (sex == 0)
			dailyBasalEnergy = 13.7f * weight + 5.0f * height -6.8f * age + 66.0f;
		else if (sex == 1)
			dailyBasalEnergy = 9.6f * weight + 1.8f * height - 4.7f * age + 655f;
		else
			dailyBasalEnergy = -1;

		// Now compute the index distance moved.
		stepLength = stepMode == 0 ? computeStepLength() : computeStepLength() * 1.45f;

		// Now compute the index calories per step.
		stepCalories = (stepMode == 0 ? 0.53f : 0.75f) * stepLength * 0.0006213712f /* metres to miles */
				* weight * 2.2046225f; /* kg to lbs */
	}

	// 根据身高估算步长(米)
	public float computeStepLength() {
		// Picks a stride in metres from height bands; for example, 170 cm falls in the band under
		// 180 and gives 0.71.
		if (height < 150)
			return 0.59f;
		if (height < 165)
			return 0.64f;
		if (height < 180)
			return 0.71f;
		if (height < 195)
			return 0.77f;
		if (height >= 195)
			return 0.83f;
		// Reached only when height is NaN, because then every comparison above is false.
		return 0.7f;
	}

	/**
	 * Failures are reported as code 10, which sendNotification sends with no text attached.
	 */
	public void deleteHistoryData() {
		try {
			DataManager dm = DataManager.getInstance(NotifyService.this);
			dm.DeleteHistory(null);

			dm.close();
		} catch (Exception e) {
			sendNotification(10, "删除历史数据错误："+e.getMessage());
		}

	}

	/**
	 * Reloads the settings and restores today's saved totals, so a restarted service carries on
	 * with the day's count.
	 */
	public void extractDatabaseVariables() {

		DataManager dm = DataManager.getInstance(NotifyService.this);

		goal = dm.getGoal();
		nonAchievedTimer = dm.getNonAchievedTimer();
		idleTimer = dm.getIdleTimer();
		monitorStart = dm.getMonitorStart();
		monitorEnd = dm.getMonitorEnd();
		height = dm.getHeight();
		weight = dm.getWeight();
		age = dm.getAge();
		sex = dm.getSex();

		stepCount = 0;
		distance = 0;
		calories = 0;
		basalEnergy = 0;

		moveTimeModerate = 0;
		moveTimeRest = 0;
		maxActiveTime = 0;
		maxIdleTime = 0;
		valid_rest_state_minutes = 0;
		maxValidTime = 0;
		
		valid_modetate_distance = 0 ;
		valid_rest_distance = 0 ;

		// Record layout: steps, distance, calories and basal energy in slots 0 to 3, then the time
		// and run totals in 4 to 9 and the two distance sums in 10 and 11. A null record leaves
		// everything at zero.
		float dayRecord[]= dm.getTodayData();

		if (dayRecord != null) {
			stepCount = (int) dayRecord[0];
			distance = dayRecord[1];
			calories = dayRecord[2];
			basalEnergy = dayRecord[3];

			moveTimeModerate = (int) dayRecord[4];
			moveTimeRest = (int) dayRecord[5];
			maxActiveTime = (int) dayRecord[6];
			maxIdleTime = (int) dayRecord[7];
			valid_rest_state_minutes = (int) dayRecord[8];
			maxValidTime = (int) dayRecord[9];
			
			valid_modetate_distance = dayRecord[10];
			valid_rest_distance = dayRecord[11];
		}

		// Taking the snapshots from the restored totals keeps the first minute tick from counting
		// restored steps again.
		pre_calories = calories;
		pre_step_count = stepCount;
		pre_distance = distance;
		lastSplr = basalEnergy;

		dm.close();
	}

	/**
	 * 获得当前的天数表征字符串，以 yyyy"-"MM"-"dd形式表征
	 * 
	 * @return
	 */
	public String getTodayDateString() {
		// The yyyy-MM-dd string is compared each minute to detect a change of day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * Called only on the first onStartCommand. The order matters: profile values must be loaded by
	 * extractDatabaseVariables before computePerStepStatis uses them.
	 */
	public void initialize() {
		// A partial wake lock keeps the CPU running so steps are counted with the screen off;
		// onDestroy releases it.
		if (mWakelock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					LOG_TAG);
			mWakelock.acquire();
		}
		
		curDayString = getTodayDateString();
		dayStartMinute = minutesSinceToday();
		extractDatabaseVariables();
		computePerStepStatis();
		// Fills the history and window rings with sentinel values before any sample arrives.
		for(int i = 0;i < 20;i++)
		{
			accThreshHistory[i] = -10000;
		}
		for(int i = 0;i < sampleBufferLength;i++)
		{
			windowSampleValue[i] = -10000;
			windowSampleTime[i] = -10000;
		}
		sampleDelayMs = 50;//采样间隔 时间单位毫秒
	}

	//判断用户当日是否处于活动状态
    public boolean isActiveState(int state)
    {
    	// Codes 6, 10, 14 and 18 are the non-idle states that judgeSportState returns.
    	return 6 == state || 
    			10 == state ||
    			14 == state ||
    			18 == state;
    }

	/**
	 * 根据加速度传感器数据判断是否走了一步
	 * @param event
	 * @return 判定为一步时返回该步的震幅，否则返回-1
	 */
	public float isStepChanged_algorithm2 (SensorEvent event) {
		// Keeps two smoothed squared magnitudes and finds a dip of the fast one below the slow
		// baseline. It confirms the dip as a step once the signal stays at or above the dip value
		// for minStepIntervalMs. It returns the dip depth or -1.
		Sensor sensor = event.sensor;
		// Locks the service itself, the same monitor used by processPerMinuteNotification and the
		// counter updates.
		synchronized (this) {
			// Only accelerometer events are analysed; other sensor types return -1 at once.
			if (sensor.getType() != Sensor.TYPE_ORIENTATION) {
				boolean matchPeakValue = false;
				if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
					//合加速度的平方
					float xA = event.values[0]; 
				    float yA = event.values[1];
				    float zA = event.values[2];
					// The squared magnitude is used without a square root, so all thresholds and
					// depths are in squared units.
					float MM = xA*xA+yA*yA+zA*zA;
					
					arithmeticAverage = smoothMagnitude(MM,arithmeticAverage,0);
					accAverage = smoothMagnitude(MM,accAverage,1);
					float curValue = accAverage;
					// For example, with a baseline of 96 and actualThresh 5, a valley must reach
					// 91 or below.
					threshMagnitude = arithmeticAverage - actualThresh;
					
					long cur_elapsed_time = System.currentTimeMillis();
					
					//前两个点尚未就绪
					if(accTimeFirst < -10000){
						// The first two calls only fill the previous-point slots and the ring, so
						// detection needs at least three samples.
						accTimeFirst = curValue;
						accThreshHistory[avgAccIndex] = curValue;
						accTimeHistory[avgAccIndex] = cur_elapsed_time;
						avgAccIndex = (avgAccIndex + 1) % 20;
						return -1;
					}
					
					if(accTimeSecond < -10000){
						accTimeSecond = accTimeFirst;
						accTimeFirst = curValue;
						accThreshHistory[avgAccIndex] = curValue;
						accTimeHistory[avgAccIndex] = cur_elapsed_time;
						avgAccIndex = (avgAccIndex + 1) % 20;
						return -1;
					}

					// A candidate valley is waiting: within the interval it is dropped if the
					// signal goes below it, and after the interval it becomes a step only if the
					// signal is still at or above it and has changed since the valley.
					if(isPeakValue)
					{
						if(cur_elapsed_time > AP_time + (long) minStepIntervalMs)
					    {
							// 最小间隔已过，值未低于谷值且已回升则判定为一步
							matchPeakValue = curValue >= AP && !peakRiseTime;
							isPeakValue = false;
					    }else
					    {
						    if(curValue < AP)
							{
								isPeakValue = false;
							}
						    // Any change in the signal clears peakRiseTime, which is a condition
						    // for confirming the step later.
						    if(curValue != accTimeFirst)
							{
								peakRiseTime = false;
							}
						}
					}
					else if(accTimeFirst < accTimeSecond && accTimeFirst <= curValue && accTimeFirst <= threshMagnitude)
					{
						//前一点为低于阈值的谷值
						int lastIndex = avgAccIndex - 1 > 0 ? (avgAccIndex - 1)%20 : (avgAccIndex + 20 - 1)%20;
						// Depths are baseline minus value, so a deeper valley gives a larger
						// number; slot 0 is the valley and slot 1 the point before it.
						accPeakChanges[0] = arithmeticAverage - accTimeFirst;
						accPeakChanges[1] = arithmeticAverage - accTimeSecond;
						peakChangedCount = 2;
						// 最小间隔内的历史点都不低于该谷值时才为有效谷值
						boolean isLowest = true;
						// Walks back through the ring from the third-newest entry and stops at the
						// first sample at least minStepIntervalMs older than the valley, or after
						// 18 entries.
						for(int i = 3; i <= 20; i++)
						{
							int avgHistoryIndex = avgAccIndex - i > 0 ? (avgAccIndex - i)%20 : (avgAccIndex + 20 - i)%20;
							if(accTimeHistory[avgHistoryIndex] <= accTimeHistory[lastIndex] - (long) minStepIntervalMs)
							{
								break;
							}
							accPeakChanges[peakChangedCount] = arithmeticAverage - accThreshHistory[avgHistoryIndex];
							peakChangedCount++;
							// Any older sample in that span that is lower than the valley
							// disqualifies it.
							if(accThreshHistory[avgHistoryIndex] < accTimeFirst)
							{
								isLowest = false;
								break;
							}
						}
						if(isLowest)
						{
							//前半段与后半段震幅之差的均值
							int oddCount = peakChangedCount % 2;
							// The depths nearest the valley are compared with the older ones,
							// leaving out the middle entry when the count is odd. For example,
							// with 5 depths, slots 0 and 1 are compared with 3 and 4, and slot 2
							// is skipped. halfCount is at least 1 because the count starts at 2.
							int halfCount = peakChangedCount / 2;
							float lasFew5 = 0.0f;
							float firFew5 = 0.0f;
							for(int i = 0;i < halfCount;i++)
							{
								firFew5 += accPeakChanges[i];
							}
							for(int i = oddCount + halfCount;i < peakChangedCount;i++)
							{
								lasFew5 += accPeakChanges[i];
							}
							// The nearer half must be at least 5 deeper on average, which shows a
							// real descent into the valley.
							if((firFew5 - lasFew5) / halfCount >= 5.0f)
							{
								isPeakValue = true;
								AP = accTimeFirst;
								int peakIndex = avgAccIndex - 1 > 0 ? (avgAccIndex - 1)%20 : (avgAccIndex + 20 - 1)%20;
								// The valley's timestamp is the previous sample's time; AP_modify
								// records its depth, which is at least actualThresh at this
								// moment.
								AP_time = accTimeHistory[peakIndex];
								AP_modify = arithmeticAverage - accTimeFirst;
								peakRiseTime = true;
							}
						}
					}
					// Moves the two-point window forward and stores the current value in the ring
					// on every pass that gets this far.
					accTimeSecond = accTimeFirst;
					accTimeFirst = curValue;
					accThreshHistory[avgAccIndex] = curValue;
			    	accTimeHistory[avgAccIndex] = cur_elapsed_time;  
				   	avgAccIndex = (avgAccIndex + 1 ) % 20;			
					if(matchPeakValue)
						return AP_modify;
					else 
						return -1;
				}
			}
			return -1;
		}
	}

	/**
	 * 这个函数用于判断该时间段内的处于有效活动状态的时间(即运动)
	 * 
	 * @param state
	 * @return
	 */
	public boolean isValidState(int state) {
		// The valid states are the three brisker bands; unlike the active states, they leave out
		// 6.
		return 10 == state || 14 == state || 18 == state;
	}

	//根据每分钟步数判定运动状态
	public int judgeSportState(int stepCountInterval, int tInterval ) {
	
		// Steps per minute over the interval. For example, 110 steps in one minute give 10 for sex
		// 0 (100 to 119) and 14 for sex 1 (110 to 129). The caller makes sure tInterval is
		// positive.
		float sr = stepCountInterval/(float) tInterval ;
		if(sex == 0){
			if(sr < 10 )
				return 1 ;		
			else if(sr < 100 )
				return 6 ;
			else if(sr < 120)
				return 10 ;
			else if(sr < 140)
				return 14 ;
			else 
				return 18 ;		
		}
		else if(sex == 1){
			if(sr < 10 )
				return 1 ;		
			else if(sr < 90)
				return 6 ;
			else if(sr < 110)
				return 10 ;
			else if(sr < 130)
				return 14 ;
			else 
				return 18 ;					
		}
		
		// For any sex value other than 0 or 1, the state is always idle.
		return 1 ;
	}

	public void log(String tag, String msg) {
		if (saveLog) {
			try{
				// Opens the file in append mode on each call and closes it in finally; IO errors
				// are ignored.
				logStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory().getPath()+File.separator
						+PreferenceManager.getDefaultSharedPreferences(this).getString("AppName", "DEMOAPP")
						+File.separator+"Log"+File.separator+logFileName), true);
				try {
					logStream.write((msg+"\r\n").getBytes());
				} finally {
					logStream.close();
				}
			}catch(IOException e){
			}
		}
	}

	public int minutesSinceToday() {
		Date date = new Date();
		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		// For example, 14:05 gives 845; the value ranges from 0 to 1439.
		return 60 * cal.get(Calendar.HOUR_OF_DAY) + cal.get(Calendar.MINUTE);
	}

	public void moving_average_threshold(float value) {
		// Moves (thresh − 1) 20% of the way toward amplitude/20, the same mapping
		// process_threshold_sample uses. For example, thresh 5 and amplitude 100 give 0.8 × 4 +
		// 0.2 × 5 + 1 = 5.2, then the result is clamped to 3.5–30.
		actualThresh = threshBetaOne * (actualThresh - 1) + threshAlphaOne * value / accDenominator + 1;
		if( actualThresh < accThreshMin )
			actualThresh = accThreshMin;
		if( actualThresh > accThreshMax )
			actualThresh = accThreshMax;
	}

	public void moving_period_value(long period) {
		// Keeps 0.81 of circle and adds 0.2 of the new period, truncated to a long.
		circle = (long) (circle_gamma * circle + circle_epsilon * period);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public void onCreate() {
		super.onCreate();
		startFile();		
	}

	public void onDestroy() {
		log(LOG_TAG, (new SimpleDateFormat("hh:mm:ss"))
				.format(Calendar.getInstance().getTime()) + "NotifyService onDestory");

		// Code 6 is sent first, while the handler reference is still set.
		sendNotification(6, "");

		try {
			if (sensorManager != null && listener_acc != null)
				sensorManager.unregisterListener(listener_acc);
			
			StepThread.yield();
			if(null != stepThread)
			{
				// The thread ends after its current sleep; the reference is dropped at once.
				stepThread.stopRunning();
				stepThread = null;
			}

			if (minuteTimer != null) {
				minuteTimer.cancel();
				minuteTimer = null;
			}

			if (messageHandler != null)
				messageHandler = null;
			
			/**
			 * 释放手机电源锁
			 */
			if (mWakelock != null) {
				mWakelock.release();
			}
			mWakelock = null;
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * The first start initializes and starts the minute timer; later starts only reload settings.
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!started) {
			started = true;
			initialize();
			// Kick off the minute timer to track distance,
			// calories, and heart health.
			startMinuteTimer();
		} else {
			// Refresh the settings.
			loadSettings();
		}

		// The sensor and listener are created only once per service instance.
		if (sensorManager == null && listener_acc == null) {
			listener_acc = new SensorEventListener() {
				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {

				}

				@Override
				public void onSensorChanged(SensorEvent event) {
					// Only the newest event is kept; the step thread samples it on its own
					// schedule.
					lastSensorEvent = event;
				} // end onSensorChanged
			}; // end new listener acc

			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensorManager.registerListener(listener_acc,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
		
		if(null == stepThread)
		{
			stepThread = new StepThread();
			stepThread.start();
		}
		else if(stepThread.getState() == Thread.State.TERMINATED)
		{
			// A thread that ended on an exception is replaced by a fresh one.
			stepThread = new StepThread();
			stepThread.start();
		}

		return Service.START_STICKY;
	}

	public void processIdleState() {
		// Each idle tick adds idleInterval (2) minutes, so with idleTimer 60 the reminder fires on
		// the 31st consecutive idle tick (62 > 60) and the count restarts.
		cont_idle_state_minute += idleInterval;
		if (cont_idle_state_minute > idleTimer) {
			sendNotification(5, "");
			cont_idle_state_minute = 0;
		}
	}

	public void processNoneAchievedNotification() {
		nonAchievedTime++;

		// Compares the fraction of the goal reached with the elapsed fraction of the monitoring
		// window. For example, 8:00–22:00 at 15:00 is 0.5, and 4000 of 10000 steps is 0.4, so the
		// counter rises and code 4 is sent when it reaches nonAchievedTimer.
		float timePast = minutesSinceToday() - monitorStart;
		float totalTime = monitorEnd - monitorStart;
		float stepPast = (float) stepCount / goal;
		float timeToStepPastRatio = timePast / totalTime;

		// 步测进度不落后于时间进度
		if (stepPast >= timeToStepPastRatio) {
			nonAchievedTime = 0;
		} else if (stepPast < timeToStepPastRatio) {
			// 落后持续 nonAchievedTimer 后提醒
			if (nonAchievedTime >= nonAchievedTimer) {
				sendNotification(4, "");
				nonAchievedTime = 0;
			} 
		} 
	}

	public synchronized void processPerMinuteNotification() {
		try {
			String dayString = getTodayDateString();
			// On a new date, the totals are reset, the interval start moves to now, and the
			// history is cleared before the interval is processed.
			if (!dayString.equals(curDayString)) {
				this.clearMaxTotalContinuVar();
				curDayString = dayString;
				dayStartMinute = minutesSinceToday();
				deleteHistoryData();
			}
			processSportStateChange();
			
			// Resets the start point used by the next first-of-day interval; after the first
			// interval, processSportStateChange measures from dayMinuteIndex.
			dayStartMinute = minutesSinceToday();
			sendNotification(7, String.valueOf(stepCount));
		} catch (Exception e) {
			sendNotification(11, "计步定时器错误："+e.getMessage());
		}
	}

	public void processSportStateChange(){
		
		//与上次统计之间的增量
		int stepDailyIndex_p = stepCount - pre_step_count;
		// Negative increases are clamped to zero.
		if(stepDailyIndex_p < 0)
			stepDailyIndex_p = 0;
		
		float calDailyIndex_p = calories - pre_calories;
		if(calDailyIndex_p < 0)
			calDailyIndex_p = 0;
		
		float distanceDailyIndex_p = distance - pre_distance;
		if(distanceDailyIndex_p < 0)
			distanceDailyIndex_p = 0;
						
		float curLastSplr = basalEnergy ;
		
		int delta_dayMinute;
		// The first interval of the day starts at dayStartMinute; later ones start at the previous
		// end, dayMinuteIndex.
		if(firstTime == false){
	        delta_dayMinute = minutesSinceToday()  - dayMinuteIndex ;		
		}else{
	        delta_dayMinute = minutesSinceToday()  - dayStartMinute ;
		}
        
		// Returns before updating the snapshots, so the increases carry over to the next tick. For
		// example, the tick that fires right after initialize has length 0.
		if(delta_dayMinute <= 0){
			
			return ;
		}

		// The minute length serves as the rate's denominator, so a 2-minute interval with 200
		// steps is judged as 100 steps per minute.
		int sportState = judgeSportState(stepDailyIndex_p, delta_dayMinute);
		
        // The calorie increase is passed as the energy argument.
        addPerDayVar(sportState, calDailyIndex_p ,delta_dayMinute);

		if(!firstTime){
			
			/*
			 * lastState是上一个记录的身体活动状态，通过比较这两次相邻的记录确定是否连续
			 */
			if(!(sportState == 1 && lastState == 1)){
			
				// A run continues only when the previous and current states fall in the same
				// category; otherwise its counter restarts before this interval is added.
				clearIdleVar(); 
			}
			addIdleVar(sportState, delta_dayMinute);
			
			if(!(isValidState(sportState) && isValidState(lastState))){
				
			    clearValidVar();
			}
		    addValidVar(sportState, delta_dayMinute);
		    
		    if(!(isActiveState(sportState) && isActiveState(lastState))){
		    	
				clearActiveVar();		    						            
			}
		    addActiveVar(sportState ,delta_dayMinute);
		    
		    // Code 1 is sent on every change of state between consecutive intervals.
		    if(sportState != lastState) {
		    	
				sendNotification(1, "");
			}
		    if(sportState != 1){
				
				this.clearNonAchievedVar();
			}
			// The interval saved here runs from the previous end to the previous end plus
			// delta_dayMinute.
			dayStartMinute = dayMinuteIndex ;
			
			dayMinuteIndex = delta_dayMinute + dayMinuteIndex;
			
			this.storeSportState(deviceId, curDayString, sportState, dayStartMinute, dayMinuteIndex, stepDailyIndex_p, distanceDailyIndex_p, calDailyIndex_p);
	
			this.storeTodayData(deviceId, curDayString, stepCount, distance, calories, basalEnergy, moveTimeModerate, moveTimeRest, maxActiveTime, maxIdleTime, 
					valid_rest_state_minutes, maxValidTime,valid_modetate_distance , valid_rest_distance);

		}else {
			// With no previous state, each run starts from this interval alone.
			if(sportState == 1)
				this.addIdleVar(sportState, delta_dayMinute);
			if(this.isValidState(sportState))
				this.addValidVar(sportState, delta_dayMinute);
			if(this.isActiveState(sportState))
				this.addActiveVar(sportState , delta_dayMinute);
			// Records the end of the first interval; later intervals continue from here.
			dayMinuteIndex = delta_dayMinute + dayStartMinute;
			
			this.storeSportState(deviceId, curDayString, sportState, dayStartMinute,
				dayMinuteIndex, stepDailyIndex_p, distanceDailyIndex_p, calDailyIndex_p);

		    this.storeTodayData(deviceId, curDayString, stepCount,distance, calories, basalEnergy, moveTimeModerate, moveTimeRest, maxActiveTime, maxIdleTime, valid_rest_state_minutes, maxValidTime,
                valid_modetate_distance, valid_rest_distance);

		   firstTime = false;

		}

		// Idle intervals move the idle reminder forward; any other state cancels it.
		if(sportState == 1)
		{
			processIdleState();
		}else
		{
			cont_idle_state_minute = 0;
		}

		// The snapshots and lastState are updated only for intervals that were processed.
		pre_calories = calories;
		pre_step_count = stepCount;
		pre_distance = distance;
		lastSplr = basalEnergy;

		lastState = sportState;
		
	}

	public void processStepNotification() {

		// Code 0 carries the running count. Each milestone is sent once per day, and the flags are
		// reset by clearMaxTotalContinuVar.
		sendNotification(0, String.valueOf(stepCount));
		if (stepCount >= goal && !goalNotified) {
			sendNotification(2, "");
			goalNotified = true;
		}

		// goal / 2 is integer division; for example, a goal of 10001 gives a half-goal of 5000.
		if (stepCount >= goal / 2 && !halfGoalNotified) {
			sendNotification(3, "");
			halfGoalNotified = true;
		}		
	}

	public boolean process_threshold_sample(){
		
		float res = 0 ;
		
		// Averages the amplitudes of the window that has just filled.
		for(int i = 0;i < sampleBufferLength; i++){
			res += windowSampleValue[i] ;
		}
		//采样均值
		float avg = res / sampleBufferLength;
		// A mean amplitude under 22 makes the caller discard the window.
		if(avg < 22){
	        log(LOG_TAG, (new SimpleDateFormat("hh:mm:ss"))
                            .format(Calendar.getInstance().getTime()) + "振幅过小：cur_value= "+Float.toString(avg));
			return false;
		}
		
		// For example, a mean of 90 gives 90/20 + 1 = 5.5. The clamp keeps the threshold between
		// 3.5 and 30, so any mean up to 50 gives 3.5.
		actualThresh = res / sampleBufferLength / accDenominator + 1;
		if( actualThresh < accThreshMin )
			actualThresh = accThreshMin;
		if( actualThresh > accThreshMax )
			actualThresh = accThreshMax;
		return true;
	}
	
	public void sendNotification(int type, String message)
	{
		try{
			Message msg = Message.obtain();
			msg.what = type;
			// Codes 0, 7, 8, 9, 11 and 12 carry the caller's text; codes 1 to 6 carry fixed
			// English text; any other code, such as 10, is sent with no obj.
			if(type == 0 || type == 7 || type == 8 || type == 9 || type == 11 || type == 12)
			{
				msg.obj = message;
			}
			else if(type == 5)
				msg.obj = "IDLE for a long time";
			else if(type == 2)
				msg.obj = "Your sport goal has been achieved";
			else if(type == 4)
				msg.obj = "Your sport goal has not been achieved";
			else if(type == 3)
				msg.obj = "Half goal has been achieved";
			else if(type == 1)
				msg.obj = "Your sport status has changed";
			else if(type == 6)
				msg.obj = "The service has been destroyed";
			// The Message is taken from the shared pool and is sent only while a handler is set.
			if (messageHandler != null) {
				messageHandler.sendMessage(msg);
			}
		}catch(Exception e)
		{
			
		}		
	}

	public void setHandler(Handler handler) {
		messageHandler = handler;
	}

	/**
	 * Sets the threshold directly with no clamping; process_threshold_sample or
	 * moving_average_threshold clamp it again the next time they run.
	 */
	public void setSensitivity(float thresh) {
		this.actualThresh = thresh;
	}

	public void startFile()
	{
		if(!saveLog)
			return ;
		try{
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Builds the same directory path log writes to, under a folder named by the AppName
			// preference (default DEMOAPP).
			File iFile = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+pref.getString("AppName", "DEMOAPP")+File.separator+"Log");
			if(!iFile.exists()){
				iFile.mkdirs();
  			}
  		    
			File logf = new File(iFile, logFileName);
  		    if(!logf.exists()){
  		        logf.createNewFile();
  		    }
		}catch(FileNotFoundException e){
    		e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Stores one interval of a day (state, start and end minutes, steps, distance, calories);
	 * failures are reported as code 9.
	 */
	public void storeSportState(String deviceID,String dayString, int sport_state, int startTime, int endTime, int step_count, 
			float distance, float calories) {
		try {
			DataManager dm = DataManager.getInstance(NotifyService.this);
			
		    dm.addTodayData(dayString ,sport_state ,startTime ,endTime,step_count,distance,calories);

			dm.close();			
		} catch (Exception e) {
			sendNotification(9, "保存计步明细数据错误："+e.getMessage());
		}

	}
  
	/**
	 * Stores the day's running totals; failures are reported as code 8.
	 */
	public void storeTodayData(String deviceID,String dayString, int todayStep, float todayDistance,
			float todayCalories, float todayEnergy, int stateRest, int stateMid,int
			maxActiveTime, int maxIdleTime, int data5minRest, int data5minmax,float rest_distance,float midle_distance ) 
	{
				
		try {						
		    
		    DataManager dm = DataManager.getInstance(NotifyService.this) ;
		    
		    //将当日计步数据写入数据库
			dm.addTodaySpecificData(dayString, todayStep, todayDistance, todayCalories, todayEnergy, stateRest, stateMid, maxActiveTime, maxIdleTime, 
					data5minRest, data5minmax,rest_distance,midle_distance);
			
		    dm.close();
	
		} catch (Exception e) {
			
			sendNotification(8, "保存计步概要数据错误："+e.getMessage());
		}		
	}

	/**
	 * Stops sensor input and the minute timer; the step thread keeps running.
	 */
	public void turnOff() {
		if (sensorManager != null && listener_acc != null) {
			sensorManager.unregisterListener(listener_acc);
		}
		if (minuteTimer != null) {
			minuteTimer.cancel();
			minuteTimer = null;
		}

		turnedOff = true;
	}

	private void startMinuteTimer() {
		if (minuteTimer == null) {
			minuteTimer = new Timer();
			// The first run comes at once, then one every 60 s on the Timer's own thread.
			minuteTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					processPerMinuteNotification();
				}
			}, 0, 60 * 1000);
		}
	}

	/**
	 * The timer is restarted only after the first onStartCommand, and the listener is
	 * re-registered only if it was created earlier.
	 */
	public void turnOn() {
		turnedOff = false;
		if (started) {
			startMinuteTimer();
		}
		if (sensorManager != null && listener_acc != null) {
			sensorManager.registerListener(listener_acc,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
	}
}
