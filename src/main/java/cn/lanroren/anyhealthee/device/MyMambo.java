/*
 * Drives a Bluetooth pedometer sync. GetSportData scans for the device with the given MAC, sends
 * it user profile data through LsBleManager, and starts the receive service with receiveCallback,
 * which buffers daily and hourly samples into pedometerDataList. A successful connection schedules
 * one delayed pass. That pass drops adjacent samples with the same timestamp, reorders the list,
 * then calls buildSportInfos, buildDailyRecords and copyTotalsToSportInfos in that order, turning
 * cumulative counters into per-interval records grouped into one SportInfo per day. The last
 * sample's totals are saved under "myMamboData" and become the next instance's syncParams, and the
 * result goes to onGetSportData.
 */
package cn.lanroren.anyhealthee.device;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.lanroren.anyhealthee.modules.walk.WalkSyncActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds all sync state in instance fields; none of its lists is cleared in this class, so one
 * instance serves one sync.
 */
public class MyMambo implements ISFBLEBracelet {
    /**
     * Used for preferences and LsBleManager initialisation, and is cast to WalkSyncActivity and
     * finished when a sync finds no samples.
     */
    private Context context;

    /**
     * Walk steps, run steps, exercise time, calories, distance and utc of the last buffered
     * sample, joined with commas and written to "myMamboData" at the end of a sync.
     */
    private String lastSyncData;

    /**
     * True when the sample just handled in buildDailyRecords lies on an earlier calendar date than
     * the next one; the next iteration then records full totals, so a new day is not measured
     * against the previous day's counters.
     */
    private boolean dayChanged;

    /**
     * Per-interval maps built by buildDailyRecords with keys "kssj" and "jssj" (times as
     * yyyy-MM-dd HH:mm:ss), "sjbs", "bxjl", "hdzt", "rlxh" and "ydsj"; mergeDailyRecords groups
     * them by the date of "kssj".
     */
    private List<HashMap<String, String>> dailyRecords = new ArrayList<>();

    /**
     * Copies of device samples in arrival order, each with cumulative counters and a utc in
     * seconds; filled by receiveCallback and consumed by the delayed pass in scheduleSync.
     */
    private List<PedometerData> pedometerDataList = new ArrayList<>();

    /**
     * Most recent copy made in receiveCallback; the daily-packet branch appends this same object
     * again on every daily packet.
     */
    private PedometerData currentData;

    private PedometerUserInfo userInfo;

    private LsBleManager bleManager;


    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; every delayed step of the connect-and-sync flow runs through it.
     */
    private Handler handler = new Handler();

    /**
     * Computed by calculateBmr in buildSportInfos and stored on each raw SportInfo.
     */
    private float bmr;

    /**
     * Day bucket that mergeDailyRecords is filling; a new one is created and appended to
     * sportInfoList when a record's kssj date is later than the bucket's dtCLSJ.
     */
    private SFBLEBraceletEntity.SportInfo currentSportInfo;

    private SFBLEBraceletEntity.SportInfo tempSportInfo;

    /**
     * One SportInfo per day holding comma-joined interval lists from mergeDailyRecords; its totals
     * are copied in from rawSportInfoList by index.
     */
    private List<SFBLEBraceletEntity.SportInfo> sportInfoList = new ArrayList<>();

    /**
     * One SportInfo per day holding that day's last cumulative totals, built by buildSportInfos;
     * it must line up by index with sportInfoList.
     */
    private List<SFBLEBraceletEntity.SportInfo> rawSportInfoList = new ArrayList<>();

    /**
     * Device types passed to searchLsDevice; only PEDOMETER is added.
     */
    private List<DeviceType> deviceTypes = new ArrayList<>();

    /**
     * Set to 1 by the first daily packet, so only that packet is copied into currentData.
     */
    private int measureCount = 0;

    private ShareUtil shareUtil;

    /**
     * A value of 1 or 2 selects the step-rate thresholds in getSportState and the gender sent to
     * the device; read from "khxb" with default 1.
     */
    private int sexCode = 0;

    /**
     * Values returned by getSportState and stored under "hdzt".
     */
    public static final int SPORT_STATE_IDLE = 1;
    public static final int SPORT_STATE_LOW = 6;
    public static final int SPORT_STATE_MED = 10;
    public static final int SPORT_STATE_HIGH = 14;
    public static final int SPORT_STATE_SUPER_HIGH = 18;
    /**
     * Exclusive upper bounds in steps per minute for each state; a rate at or above the HIGH bound
     * counts as SUPER_HIGH.
     */
    public static final int CONST_MALE_IDLE_UPPER = 10;
    public static final int CONST_MALE_LOW_UPPER = 100;
    public static final int CONST_MALE_MED_UPPER = 120;
    public static final int CONST_MALE_HIGH_UPPER = 140;
    public static final int CONST_FEMALE_IDLE_UPPER = 10;
    public static final int CONST_FEMALE_LOW_UPPER = 90;
    public static final int CONST_FEMALE_MED_UPPER = 110;
    public static final int CONST_FEMALE_HIGH_UPPER = 130;

    /**
     * Fields of the previous sync's last sample split from "myMamboData": [0] walk steps, [1] run
     * steps, [2] exercise time, [3] calories, [4] distance, [5] utc seconds. It is null when
     * nothing was saved, which makes buildDailyRecords treat the first sample as full totals.
     */
    private String[] syncParams;
    /**
     * Cleared by the first scheduleSync call and not set back in this class, so at most one sync
     * pass is posted per instance.
     */
    private boolean syncIdle = true;


    /**
     * Initialises the shared LsBleManager with the context, limits searches to pedometers, and
     * loads gender and the saved sync totals before any device work starts.
     */
    public MyMambo(Context context, ISFBLEBraceletDataCallback dataCallback) {
        this.dataCallback = dataCallback;
        this.context = context;
        bleManager = LsBleManager.getInstance();
        bleManager.initialize(context);
        deviceTypes.add(DeviceType.PEDOMETER);
        shareUtil = new ShareUtil(context, "SFAnyhealthEE");
        sexCode = shareUtil.getIntValue("khxb", 1);
        // An empty or missing value leaves syncParams null; otherwise the string is split on
        // commas in the same order that lastSyncData writes it.
        String strMyMamboData = shareUtil.getStringValue("myMamboData", "");
        if (!TextUtils.isEmpty(strMyMamboData)) {
            syncParams = strMyMamboData.split(",");
        }
        sexCode = shareUtil.getIntValue("khxb", 1);
    }

    /**
     * Returns 0 for any sexCode other than 1 or 2. Example: sexCode 1 with height 170, weight 70
     * and age 30 gives 959 + 850 - 204 + 66 = 1671. sexCode 2 with height 160, weight 60 and age
     * 30 gives 576 + 288 - 141 + 655 = 1378.
     */
    private static float calculateBmr(int sexCode, float height, float weight, int age) {
        if (sexCode == 1) {
            return 13.7f * weight + 5f * height - 6.8f * age + 66;
        } else if (sexCode == 2) {
            return 9.6f * weight + 1.8f * height - 4.7f * age + 655f;
        } else {
            return 0;
        }
    }

    /**
     * Classifies an interval by steps per minute, treating a sportTime of 0 as 1 minute so there
     * is no division by zero. Example: sexCode 1 with 1200 steps in 10 minutes gives 120, which is
     * not below 120, so SPORT_STATE_HIGH. sexCode 2 with 1000 steps in 10 minutes gives 100, so
     * SPORT_STATE_MED. Any other sexCode returns IDLE.
     */
    private int getSportState(int stepCount, int sportTime) {
        int state = SPORT_STATE_IDLE;
        float stepPerMin = (float) stepCount / (sportTime == 0 ? 1 : sportTime);
        if (sexCode == 1) {
            if (stepPerMin < CONST_MALE_IDLE_UPPER) {
                state = SPORT_STATE_IDLE;
            } else if (stepPerMin < CONST_MALE_LOW_UPPER) {
                state = SPORT_STATE_LOW;
            } else if (stepPerMin < CONST_MALE_MED_UPPER) {
                state = SPORT_STATE_MED;
            } else if (stepPerMin < CONST_MALE_HIGH_UPPER) {
                state = SPORT_STATE_HIGH;
            } else {
                state = SPORT_STATE_SUPER_HIGH;
            }
        } else if (sexCode == 2) {
            if (stepPerMin < CONST_FEMALE_IDLE_UPPER) {
                state = SPORT_STATE_IDLE;
            } else if (stepPerMin < CONST_FEMALE_LOW_UPPER) {
                state = SPORT_STATE_LOW;
            } else if (stepPerMin < CONST_FEMALE_MED_UPPER) {
                state = SPORT_STATE_MED;
            } else if (stepPerMin < CONST_FEMALE_HIGH_UPPER) {
                state = SPORT_STATE_HIGH;
            } else {
                state = SPORT_STATE_SUPER_HIGH;
            }
        }
        return state;
    }

    /**
     * Receives measurement packets and connection changes from the receive service started in
     * GetSportData; the data object is cast to List<PedometerData> and copied field by field into
     * new objects.
     */
    private ReceiveDataCallback receiveCallback = new ReceiveDataCallback() {
        @Override
        public void onReceivePedometerMeasureData(Object data, PacketProfile packet,
                                                  String broadcastId) {
            // Only element 0 of the first daily packet is copied. The first daily packet appends
            // that copy twice, and each later daily packet appends the same object again; the
            // duplicates sit next to each other with equal utc and are dropped in scheduleSync.
            if (packet == PacketProfile.DAILY_MEASUREMENT_DATA) {
                if (measureCount == 0) {
                    currentData = new PedometerData();
                    currentData.setWalkSteps(((List<PedometerData>) data).get(0).getWalkSteps());
                    currentData.setRunSteps(((List<PedometerData>) data).get(0).getRunSteps());
                    currentData.setExerciseTime(((List<PedometerData>) data).get(0).getExerciseTime());
                    currentData.setCalories(((List<PedometerData>) data).get(0).getCalories());
                    currentData.setDistance(((List<PedometerData>) data).get(0).getDistance());
                    currentData.setUtc(((List<PedometerData>) data).get(0).getUtc());
                    pedometerDataList.add(currentData);
                    measureCount++;
                }
                pedometerDataList.add(currentData);
            } else if (packet == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
                for (int i = 0; i < ((List<PedometerData>) data).size(); i++) {
                    currentData = new PedometerData();
                    currentData.setWalkSteps(((List<PedometerData>) data).get(i).getWalkSteps());
                    currentData.setRunSteps(((List<PedometerData>) data).get(i).getRunSteps());
                    currentData.setExerciseTime(((List<PedometerData>) data).get(i).getExerciseTime());
                    currentData.setCalories(((List<PedometerData>) data).get(i).getCalories());
                    currentData.setDistance(((List<PedometerData>) data).get(i).getDistance());
                    currentData.setUtc(((List<PedometerData>) data).get(i).getUtc());
                    pedometerDataList.add(currentData);
                }
            }
        }

        @Override
        public void onDeviceConnectStateChange(DeviceConnectState deviceConnectState,
                                               String broadcastId) {
            // The delays are staggered: the connect notice fires after 100 ms, and the parameter
            // notice plus sync scheduling fire after 1200 ms, so scheduleSync's 8-second wait
            // starts 1.2 s after connecting.
            if (deviceConnectState == DeviceConnectState.CONNECTED_SUCCESS) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onConnectSuccess();
                    }
                }, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onSetBraceletParam(true);
                        scheduleSync();
                    }
                }, 1200);
            } else if (deviceConnectState == DeviceConnectState.CONNECTED_FAILED || deviceConnectState == DeviceConnectState.DISCONNECTED) {
                // A failed connect and a disconnect both report onDisconnected after 500 ms and
                // stop the receive service.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dataCallback.onDisconnected();
                        bleManager.stopDataReceiveService();
                    }
                }, 500);
            }
        }
    };
    /**
     * Receives connection events and, at the end of a sync, the per-day SportInfo list.
     */
    private ISFBLEBraceletDataCallback dataCallback;

    /**
     * Waits 8000 ms after the call so packets can accumulate, then processes the whole buffer in
     * one pass on the handler.
     */
    private void scheduleSync() {
        if (syncIdle) {
            syncIdle = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // With no samples, nothing is saved or reported, and the context, cast to
                    // WalkSyncActivity, is finished.
                    if (!pedometerDataList.isEmpty()) {
                        //去除重复数据
                        if (pedometerDataList.size() > 1) {
                            // Removes an entry whose utc equals the previous entry's and steps i
                            // back, so the entry that slides into its place is compared too. Only
                            // adjacent duplicates are removed: utcs [A, A, B] become [A, B].
                            for (int i = 0; i < pedometerDataList.size(); i++) {
                                if (i != 0 && pedometerDataList.get(i).getUtc() == pedometerDataList.get(i - 1).getUtc()) {
                                    pedometerDataList.remove(i);
                                    i--;
                                }
                            }
                        }
                        // The index is evaluated before remove(0) runs, so it equals the new size
                        // and the first entry moves to the end. Example: [D, H1, H2] gives index
                        // 2, the removal leaves [H1, H2], and the add yields [H1, H2, D].
                        pedometerDataList.add(pedometerDataList.size() - 1, pedometerDataList.remove(0));
                        // Order matters: buildSportInfos fills rawSportInfoList and
                        // buildDailyRecords fills sportInfoList, and copyTotalsToSportInfos needs
                        // both.
                        buildSportInfos();
                        buildDailyRecords();
                        copyTotalsToSportInfos();
                        //保存lastSyncData
                        lastSyncData = pedometerDataList.get(pedometerDataList.size() - 1).getWalkSteps()
                                + "," + pedometerDataList.get(pedometerDataList.size() - 1).getRunSteps()
                                + "," + pedometerDataList.get(pedometerDataList.size() - 1).getExerciseTime()
                                + "," + pedometerDataList.get(pedometerDataList.size() - 1).getCalories()
                                + "," + pedometerDataList.get(pedometerDataList.size() - 1).getDistance()
                                + "," + pedometerDataList.get(pedometerDataList.size() - 1).getUtc();
                        // Saved before reporting, so the next instance's constructor reads these
                        // totals back as syncParams.
                        shareUtil.setStringValue("myMamboData", lastSyncData);
                        dataCallback.onGetSportData(sportInfoList);
                    }else{
                        ((WalkSyncActivity) context).finish();
                    }
                }
            }, 8000);
        }

    }

    /**
     * Returns minutes since midnight for a yyyy-MM-dd HH:mm:ss string; a time of 09:30:00 gives
     * 9*60+30 = 570.
     */
    private int toMinuteOfDay(String dateTime) {
        int minuteOfDay = 0;
        Date date = parseDate(dateTime, "yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        minuteOfDay = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        return minuteOfDay;
    }

    /**
     * Converts utc seconds to milliseconds and formats them in the default time zone; callers take
     * substring(0, 10) to get the yyyy-MM-dd part for day comparisons.
     */
    private String formatTime(long utc) {
        Date dt = new Date(utc * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(dt);
    }

    /**
     * Returns null when the text does not match the format, after printing the stack trace.
     */
    private Date parseDate(String dt, String format) {
        Date dateTime = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            dateTime = sdf.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Turns cumulative samples into per-interval records in dailyRecords, then groups them with
     * mergeDailyRecords. A sample is measured against the previous one when both fall on the same
     * day and its walk steps did not drop. Otherwise it keeps its full totals, with a start time
     * of utc minus its exercise minutes.
     */
    private void buildDailyRecords() {
        // When saved totals exist, the first sample continues from the previous sync unless its
        // date is later or its walk steps are lower than the saved ones.
        if (syncParams != null) {
            // At least two samples reach this branch, because scheduleSync calls this method only
            // with a non-empty list.
            if (pedometerDataList.size() != 1) {
                for (int i = 0; i < pedometerDataList.size(); i++) {
                    HashMap<String, String> record = new HashMap<>();
                    if (i == 0) {
                        // A date later than the saved utc means a new day, so the first sample is
                        // recorded from zero.
                        if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").after(parseDate(formatTime(Long.parseLong(syncParams[5])).substring(0, 10), "yyyy-MM-dd"))) {
                            record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                        } else {
                            // Fewer walk steps than saved also means the counter started over, so
                            // full totals are used.
                            if (pedometerDataList.get(0).getWalkSteps() < Integer.parseInt(syncParams[0])) {
                                record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                            } else {
                                // Records differences from the saved totals. Example: saved walk
                                // 3000 and exercise 40, and a sample with walk 3500 and exercise
                                // 45 at utc T give kssj T-300 seconds, sjbs 500 and ydsj 5. A zero
                                // exercise difference puts kssj one minute before T.
                                if (pedometerDataList.get(i).getExerciseTime()-Integer.parseInt(syncParams[2]) != 0) {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - (pedometerDataList.get(i).getExerciseTime()-Integer.parseInt(syncParams[2])) * 60));
                                } else {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - 60));
                                }
                                record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                                record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps() - Integer.parseInt(syncParams[0])));
                                record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance() - Integer.parseInt(syncParams[4])));
                                record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps()-Integer.parseInt(syncParams[0]),pedometerDataList.get(i).getExerciseTime() - Integer.parseInt(syncParams[2]))));
                                record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories() - Double.parseDouble(syncParams[3])));
                                record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime() - Integer.parseInt(syncParams[2])));
                                //判断下一条数据是否跨天
                                if (pedometerDataList.size() != 1) {
                                    // Checks whether the next sample starts a new date; this loop
                                    // has at least two samples, so i + 1 exists.
                                    dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                                }
                                dailyRecords.add(record);
                                continue;
                            }
                        }
                        // Reached from the two full-total branches above, which already set kssj.
                        record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps(),pedometerDataList.get(i).getExerciseTime())));
                        record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime()));
                        // Sets dayChanged for the next iteration; the record itself is added after
                        // the branches.
                        dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                    } else if (i == pedometerDataList.size() - 1) {
                        // The last sample becomes a difference after a same-day sample; it has no
                        // next sample, so dayChanged is not updated.
                        if (!dayChanged) {
                            // Walk steps at or above the previous sample's give a difference
                            // record. Example: previous walk 4000 and exercise 50, this sample
                            // 4600 and 56 at utc T, give sjbs 600, ydsj 6, kssj T-360 seconds, and
                            // hdzt from 600 steps in 6 minutes (100 per minute), which is
                            // SPORT_STATE_MED for either sexCode.
                            if (pedometerDataList.get(i).getWalkSteps() >= pedometerDataList.get(i - 1).getWalkSteps()) {
                                if (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()) * 60));
                                } else {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - 60));
                                }
                                record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                                record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps()));
                                record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance() - pedometerDataList.get(i - 1).getDistance()));
                                record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps(),pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime())));
                                record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories() - pedometerDataList.get(i - 1).getCalories()));
                                record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()));
                                dailyRecords.add(record);
                                continue;
                            } else {//归零判断
                                // When walk steps dropped within a day, this walks back from the
                                // end and removes each record j whose pedometerDataList entry j
                                // has the same date as this sample. It then falls through to
                                // record this sample's full totals.
                                for (int j = dailyRecords.size() - 1; j >= 0; j--) {
                                    if (formatTime(pedometerDataList.get(j).getUtc()).substring(0, 10).equals(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10))) {
                                        dailyRecords.remove(j);
                                    }
                                }
                            }
                        }
                        // Full totals, used after a date change or a drop in walk steps.
                        record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                        record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps(),pedometerDataList.get(i).getExerciseTime())));
                        record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime()));
                    } else {
                        // Middle samples follow the same rules as the last one, but also set
                        // dayChanged from the next sample before adding their record.
                        if (!dayChanged) {
                            if (pedometerDataList.get(i).getWalkSteps() >= pedometerDataList.get(i - 1).getWalkSteps()) {
                                if (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()) * 60));
                                } else {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - 60));
                                }
                                record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                                record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps()));
                                record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance() - pedometerDataList.get(i - 1).getDistance()));
                                record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps(),pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime())));
                                record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories() - pedometerDataList.get(i - 1).getCalories()));
                                record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()));
                                if (pedometerDataList.size() != 1) {
                                    dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                                }
                                dailyRecords.add(record);
                                continue;
                            } else {//归零判断
                                for (int j = dailyRecords.size() - 1; j >= 0; j--) {
                                    if (formatTime(pedometerDataList.get(j).getUtc()).substring(0, 10).equals(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10))) {
                                        dailyRecords.remove(j);
                                    }
                                }
                            }
                        }
                        // Same full-total record as for the last sample.
                        record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                        record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps(),pedometerDataList.get(i).getExerciseTime())));
                        record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime()));
                        //判断下一条数据是否跨天
                        if (pedometerDataList.size() != 1) {
                            // Whichever branch built it, a middle sample's record is followed by a
                            // dayChanged check against sample i + 1.
                            dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                        }
                    }
                    // Single add point for records that fell through; the difference branches add
                    // their own record and continue.
                    dailyRecords.add(record);
                }
            } else {//pedometerDataList.size() == 1
                // A single sample with saved totals gets full totals if its date is later than the
                // saved one or its walk steps are lower, and differences from syncParams
                // otherwise.
                HashMap<String, String> record = new HashMap<>();
                if (parseDate(formatTime(pedometerDataList.get(0).getUtc()).substring(0, 10), "yyyy-MM-dd").after(parseDate(formatTime(Long.parseLong(syncParams[5])).substring(0, 10), "yyyy-MM-dd")) || pedometerDataList.get(0).getWalkSteps() < Integer.parseInt(syncParams[0])) {
                    record.put("kssj", formatTime(pedometerDataList.get(0).getUtc() - pedometerDataList.get(0).getExerciseTime() * 60));
                    record.put("jssj", formatTime(pedometerDataList.get(0).getUtc()));
                    record.put("sjbs", String.valueOf(pedometerDataList.get(0).getWalkSteps()));
                    record.put("bxjl", String.valueOf(pedometerDataList.get(0).getDistance()));
                    record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(0).getWalkSteps(),pedometerDataList.get(0).getExerciseTime())));
                    record.put("rlxh", String.valueOf(pedometerDataList.get(0).getCalories()));
                    record.put("ydsj", String.valueOf(pedometerDataList.get(0).getExerciseTime()));
                }else {
                    // Same difference rule as the first sample of a longer list, including the
                    // one-minute start when exercise time did not change.
                    if (pedometerDataList.get(0).getExerciseTime()-Integer.parseInt(syncParams[2]) != 0) {
                        record.put("kssj", formatTime(pedometerDataList.get(0).getUtc() - (pedometerDataList.get(0).getExerciseTime()-Integer.parseInt(syncParams[2])) * 60));
                    } else {
                        record.put("kssj", formatTime(pedometerDataList.get(0).getUtc() - 60));
                    }
                    record.put("jssj", formatTime(pedometerDataList.get(0).getUtc()));
                    record.put("sjbs", String.valueOf(pedometerDataList.get(0).getWalkSteps() - Integer.parseInt(syncParams[0])));
                    record.put("bxjl", String.valueOf(pedometerDataList.get(0).getDistance() - Integer.parseInt(syncParams[4])));
                    record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(0).getWalkSteps()-Integer.parseInt(syncParams[0]),pedometerDataList.get(0).getExerciseTime() - Integer.parseInt(syncParams[2]))));
                    record.put("rlxh", String.valueOf(pedometerDataList.get(0).getCalories() - Double.parseDouble(syncParams[3])));
                    record.put("ydsj", String.valueOf(pedometerDataList.get(0).getExerciseTime() - Integer.parseInt(syncParams[2])));
                }
                dailyRecords.add(record);
            }
        } else {
            // Without saved totals, the first sample always keeps its full totals, and later
            // samples follow the same same-day difference rules as above.
            if (pedometerDataList.size() != 1) {
                for (int i = 0; i < pedometerDataList.size(); i++) {
                    HashMap<String, String> record = new HashMap<>();
                    if (i == 0) {
                        record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                        record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps(),pedometerDataList.get(i).getExerciseTime())));
                        record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime()));
                        //判断下一条数据是否跨天
                        dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                    } else if (i == pedometerDataList.size() - 1) {
                        // Same rules as the last-sample branch used when saved totals exist.
                        if (!dayChanged) {
                            if (pedometerDataList.get(i).getWalkSteps() >= pedometerDataList.get(i - 1).getWalkSteps()) {
                                if (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()) * 60));
                                } else {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - 60));
                                }
                                record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                                record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps()));
                                record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance() - pedometerDataList.get(i - 1).getDistance()));
                                record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps(),pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime())));
                                record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories() - pedometerDataList.get(i - 1).getCalories()));
                                record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()));
                                dailyRecords.add(record);
                                continue;
                            } else {//归零判断
                                for (int j = dailyRecords.size() - 1; j >= 0; j--) {
                                    if (formatTime(pedometerDataList.get(j).getUtc()).substring(0, 10).equals(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10))) {
                                        dailyRecords.remove(j);
                                    }
                                }
                            }
                        }

                        record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                        record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps(),pedometerDataList.get(i).getExerciseTime())));
                        record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime()));
                    } else {
                        // Same rules as the middle-sample branch used when saved totals exist.
                        if (!dayChanged) {
                            if (pedometerDataList.get(i).getWalkSteps() >= pedometerDataList.get(i - 1).getWalkSteps()) {
                                if (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime() != 0) {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - (pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()) * 60));
                                } else {
                                    record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - 60));
                                }
                                record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                                record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps()));
                                record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance() - pedometerDataList.get(i - 1).getDistance()));
                                record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps() - pedometerDataList.get(i - 1).getWalkSteps(),pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime())));
                                record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories() - pedometerDataList.get(i - 1).getCalories()));
                                record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime() - pedometerDataList.get(i - 1).getExerciseTime()));
                                if (pedometerDataList.size() != 1) {
                                    dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                                }
                                dailyRecords.add(record);
                                continue;
                            } else {//归零判断
                                for (int j = dailyRecords.size() - 1; j >= 0; j--) {
                                    if (formatTime(pedometerDataList.get(j).getUtc()).substring(0, 10).equals(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10))) {
                                        dailyRecords.remove(j);
                                    }
                                }
                            }
                        }
                        record.put("kssj", formatTime(pedometerDataList.get(i).getUtc() - pedometerDataList.get(i).getExerciseTime() * 60));
                        record.put("jssj", formatTime(pedometerDataList.get(i).getUtc()));
                        record.put("sjbs", String.valueOf(pedometerDataList.get(i).getWalkSteps()));
                        record.put("bxjl", String.valueOf(pedometerDataList.get(i).getDistance()));
                        record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(i).getWalkSteps(),pedometerDataList.get(i).getExerciseTime())));
                        record.put("rlxh", String.valueOf(pedometerDataList.get(i).getCalories()));
                        record.put("ydsj", String.valueOf(pedometerDataList.get(i).getExerciseTime()));
                        //判断下一条数据是否跨天
                        dayChanged = parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"));
                    }
                    dailyRecords.add(record);
                }
            } else {//pedometerDataList.size() == 1
                // A lone sample with no saved totals is recorded as it is.
                HashMap<String, String> record = new HashMap<>();
                record.put("kssj", formatTime(pedometerDataList.get(0).getUtc() - pedometerDataList.get(0).getExerciseTime() * 60));
                record.put("jssj", formatTime(pedometerDataList.get(0).getUtc()));
                record.put("sjbs", String.valueOf(pedometerDataList.get(0).getWalkSteps()));
                record.put("bxjl", String.valueOf(pedometerDataList.get(0).getDistance()));
                record.put("hdzt", String.valueOf(getSportState(pedometerDataList.get(0).getWalkSteps(),pedometerDataList.get(0).getExerciseTime())));
                record.put("rlxh", String.valueOf(pedometerDataList.get(0).getCalories()));
                record.put("ydsj", String.valueOf(pedometerDataList.get(0).getExerciseTime()));
                dailyRecords.add(record);
            }
        }
        // Grouping has to follow record building, because it reads the finished dailyRecords.
        mergeDailyRecords();
    }

    /**
     * Appends each record to the day bucket for the date of its kssj, creating a bucket when none
     * exists or the record's date is later than the bucket's dtCLSJ. Each list field gains the
     * record's value plus a trailing comma. Example: records 09:00-09:30 and 10:00-10:15 on one
     * day give AiKSSJ "540,600," and AiJSSJ "570,615,".
     */
    private void mergeDailyRecords() {
        for (int c = 0; c < dailyRecords.size(); c++) {
            HashMap<String, String> record = dailyRecords.get(c);
            if (currentSportInfo == null) {
                currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                sportInfoList.add(currentSportInfo);
            } else if (parseDate(currentSportInfo.getDtCLSJ(), "yyyy-MM-dd").before(parseDate(record.get("kssj").substring(0, 10), "yyyy-MM-dd"))) {
                currentSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                sportInfoList.add(currentSportInfo);
            }

            // A null field is treated as an empty string, so the first value has nothing in front
            // of it.
            currentSportInfo.setAiKSSJ(
                    (currentSportInfo.getAiKSSJ() == null ? "" : currentSportInfo.getAiKSSJ()) + toMinuteOfDay(record.get("kssj")) + ",");

            currentSportInfo.setAiJSSJ(
                    (currentSportInfo.getAiJSSJ() == null ? "" : currentSportInfo.getAiJSSJ()) + toMinuteOfDay(record.get("jssj")) + ",");

            currentSportInfo.setAiSJBS(
                    (currentSportInfo.getAiSJBS() == null ? "" : currentSportInfo.getAiSJBS()) + record.get("sjbs") + ",");

            // bxjl may hold a decimal string, so it is parsed as a float and rounded to the
            // nearest whole number.
            currentSportInfo.setAiBXJL(
                    (currentSportInfo.getAiBXJL() == null ? "" : currentSportInfo.getAiBXJL()) + Math.round(Float.parseFloat(record.get("bxjl"))) + ",");


            currentSportInfo.setAiHDZT(
                    (currentSportInfo.getAiHDZT() == null ? "" : currentSportInfo.getAiHDZT()) + record.get("hdzt") + ",");

            currentSportInfo.setAdblRLXH(
                    (currentSportInfo.getAdblRLXH() == null ? "" : currentSportInfo.getAdblRLXH()) + record.get("rlxh") + ",");
            // Updated on every record, so the next record's date is compared with the latest one
            // in this bucket.
            currentSportInfo.setDtCLSJ(record.get("kssj").substring(0, 10));
            // Books the interval by its state: IDLE adds ydsj to iKXSJ and rlxh to DblKXXH; LOW
            // adds rlxh to DblHDXH only; MED, HIGH and SUPER_HIGH add ydsj to iYXSJ and rlxh to
            // DblHDXH. Any other value adds nothing.
            if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_IDLE) {
                //静止
                currentSportInfo.setiKXSJ(currentSportInfo.getiKXSJ() + Integer.parseInt(record.get("ydsj")));
                currentSportInfo.setDblKXXH(currentSportInfo.getDblKXXH() + Double.valueOf(record.get("rlxh")));
            } else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_LOW) {
                //低速
                currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH() + Double.valueOf(record.get("rlxh")));
            } else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_MED
                    || Integer.valueOf(record.get("hdzt")) == SPORT_STATE_HIGH
                    || Integer.valueOf(record.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
                //中速、高速、超高速
                currentSportInfo.setiYXSJ(currentSportInfo.getiYXSJ() + Integer.parseInt(record.get("ydsj")));
                currentSportInfo.setDblHDXH(currentSportInfo.getDblHDXH() + Double.valueOf(record.get("rlxh")));
            }
            // The bucket is already the last element, so this set leaves the list's contents
            // unchanged.
            sportInfoList.set(sportInfoList.size() - 1, currentSportInfo);
        }

    }

    /**
     * Copies per-day cumulative totals onto the grouped buckets by position; both lists are built
     * day by day from the same samples, and rawSportInfoList needs at least as many entries as
     * sportInfoList.
     */
    private void copyTotalsToSportInfos() {
        for (int i = 0; i < sportInfoList.size(); i++) {
            sportInfoList.get(i).setiBXJL(rawSportInfoList.get(i).getiBXJL());
            sportInfoList.get(i).setiSJBS(rawSportInfoList.get(i).getiSJBS());
            sportInfoList.get(i).setDblBMR(rawSportInfoList.get(i).getDblBMR());
            sportInfoList.get(i).setDblRLXH(rawSportInfoList.get(i).getDblRLXH());
            sportInfoList.get(i).setiHDSJ(rawSportInfoList.get(i).getiHDSJ());
        }
    }

    /**
     * 构建原始运动数据
     */
    private void buildSportInfos() {
        // BMR uses the stored gender, height in cm, weight and age from the stored birthday, with
        // defaults of 1, 170 and 70 when the preferences are unset.
        bmr = calculateBmr(shareUtil.getIntValue("khxb", 1),
                shareUtil.getFloatValue("height", 170),
                shareUtil.getFloatValue("weight", 70),
                SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "1985-01-01"))
        );
        // A single sample gives one raw entry holding its cumulative totals.
        if (pedometerDataList.size() == 1) {
            //只有一条数据的，保存一条
            tempSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
            tempSportInfo.setDtCLSJ(formatTime(pedometerDataList.get(0).getUtc()).substring(0, 10));
            tempSportInfo.setiSJBS(pedometerDataList.get(0).getWalkSteps());
            tempSportInfo.setiBXJL(pedometerDataList.get(0).getDistance());
            tempSportInfo.setDblBMR(bmr);
            tempSportInfo.setiHDSJ(pedometerDataList.get(0).getExerciseTime());
            tempSportInfo.setiYXSJ(pedometerDataList.get(0).getExerciseTime());
            tempSportInfo.setDblRLXH(pedometerDataList.get(0).getCalories());
            rawSportInfoList.add(tempSportInfo);
        } else {
            //有多条数据的，保存最后一条和时间变化了的
            for (int i = 0; i < pedometerDataList.size(); i++) {
                // Keeps the last sample of each date: any sample whose next sample is on a later
                // date, plus the final sample. Example: samples at 10:00 and 22:00 on one day and
                // 08:00 the next keep the 22:00 and 08:00 ones.
                if (i == pedometerDataList.size() - 1) {
                    //保存最后一条
                    tempSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                } else if (parseDate(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10), "yyyy-MM-dd").before(parseDate(formatTime(pedometerDataList.get(i + 1).getUtc()).substring(0, 10), "yyyy-MM-dd"))) {
                    //日期变了
                    tempSportInfo = SFBLEBraceletEntity.getInstance().new SportInfo();
                } else {
                    continue;
                }
                tempSportInfo.setDtCLSJ(formatTime(pedometerDataList.get(i).getUtc()).substring(0, 10));
                tempSportInfo.setiSJBS(pedometerDataList.get(i).getWalkSteps());
                tempSportInfo.setiBXJL(pedometerDataList.get(i).getDistance());
                tempSportInfo.setDblBMR(bmr);
                // Both activity time fields take the cumulative exercise time.
                tempSportInfo.setiHDSJ(pedometerDataList.get(i).getExerciseTime());
                tempSportInfo.setiYXSJ(pedometerDataList.get(i).getExerciseTime());
                tempSportInfo.setDblRLXH(pedometerDataList.get(i).getCalories());
                rawSportInfoList.add(tempSportInfo);
            }
        }
    }

    /**
     * Does nothing; device search and data transfer start only from GetSportData.
     */
    @Override
    public void BindBracelet() {

    }

    @Override
    public void Init(SFBLE sfble) {

    }

    @Override
    public void GetBraceletInfo() {

    }

    /**
     * Scans all broadcast types for pedometers. On a result whose MAC equals mac (ignoring case),
     * it stops scanning, sends the user profile, and starts the receive service whose callbacks
     * drive the rest of the sync.
     */
    @Override
    public void GetSportData(String mac) {
        BroadcastType type = BroadcastType.ALL;
        bleManager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo lsDeviceInfo) {
                if (lsDeviceInfo.getMacAddress().equalsIgnoreCase(mac)) {
                    bleManager.stopSearch();
                    userInfo = new PedometerUserInfo();
                    userInfo.setDeviceId("");
                    userInfo.setMacAddress(mac);
                    userInfo.setWeight(shareUtil.getFloatValue("weight", 70));
                    // Height is stored in centimetres and sent in metres, so 170 becomes 1.7.
                    userInfo.setHeight(shareUtil.getFloatValue("height", 170) / 100);
                    userInfo.setAge(SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "1985-01-01")));
                    //默认为步数目标
                    userInfo.setTargetState(PedometerTargetState.STEP);
                    // The daily goal from "EverydayStep", default 10000, is passed as the weekly
                    // target.
                    userInfo.setWeekTargetSteps(shareUtil.getIntValue("EverydayStep", 10000));

                    // Any sexCode other than 2 is sent as male.
                    userInfo.setUserGender(sexCode == 2 ? SexType.FEMALE : SexType.MALE);
                    // The device and user info are registered before the receive service starts.
                    bleManager.addMeasureDevice(lsDeviceInfo);
                    bleManager.setPedometerUserInfo(userInfo);
                    bleManager.startDataReceiveService(receiveCallback);
                }
            }
        }, deviceTypes, type);
    }

    @Override
    public void GetAllData() {

    }

    @Override
    public void GetSleepData() {

    }

    @Override
    public void GetHeartRateData() {

    }

    @Override
    public void GetStepData() {

    }

    @Override
    public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam braceletPara) {

    }

    @Override
    public void UnInit() {
        // Stops the receive service started by GetSportData.
        bleManager.stopDataReceiveService();

    }
}
