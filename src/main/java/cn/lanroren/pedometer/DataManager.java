/*
 * Keeps a pedometer's local SQLite store in three tables: SportData holds one summary row per user
 * and day, SpecificData holds any number of activity segments per user and day, and UserInfo holds
 * one settings row per user. getInstance hands out one lazily built instance, and the overloads
 * without a uid pass the fixed default id to their uid-taking partner. Summary rows carry an MD5
 * check value built from the preference user id, the date, the step count and the effective time.
 * Both history readers recompute that value, and a day that does not match is deleted from both
 * data tables and announced by broadcast. Setters first make sure a UserInfo row exists and then
 * update one column; settings getters return -1 or false when no row is found.
 */
package cn.lanroren.pedometer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Single SQLiteOpenHelper that owns the schema, the upgrade step, the signed daily summaries and
 * the per-user settings; instance methods are synchronized on the helper, so reads and writes
 * through one instance run one at a time.
 */
public class DataManager  extends SQLiteOpenHelper {
    /**
     * Replaced by every constructor call; its getUserID value is the user part of every check
     * value written or verified below, independent of the uid column being read.
     */
    public static PreferenceService serviceSP;
    /**
     * Lazily set by getInstance and then reused for the life of the process.
     */
    private static DataManager instance;
    private static final AtomicInteger idCounter = new AtomicInteger();
    /**
     * Static and overwritten by each constructor; broadcastClearDate sends its intents through it.
     */
    public static Context mContext;
    public final static String TAG = "myLogs";

    public DataManager(Context context) {
        // Opens the database named "pedometer" at schema version 15; a device holding a lower
        // version runs onUpgrade on first open.
        super(context, "pedometer", null, 15);
        mContext = context;
        serviceSP = new PreferenceService(mContext);
    }

    // 获取默认用户ID
    private String getDefaultUserId() {
        // Fixed id used by every overload that takes no uid, so those calls all read and write the
        // same user's rows.
        return "1001";
    }

    /**
     * Upgrade helper that adds a text column with an empty default to SportData if it is missing,
     * then fills it for each existing row with the same signature addTodaySpecificDataWithID
     * writes. It works on the database handed in by onUpgrade, all inside one transaction.
     */
    private void addColumnToSportData(SQLiteDatabase db, String fieldName) {
        String addSql = "ALTER TABLE SportData ADD COLUMN " + fieldName + " text DEFAULT('')";
        db.beginTransaction();
        // The sqlite_master row for SportData holds its CREATE statement text, plus any columns
        // added later; reading it shows whether the column already exists without a failing ALTER.
        Cursor cur2 = db.rawQuery("select sql from sqlite_master where tbl_name='SportData' ", null);
        cur2.moveToFirst();
        String state = cur2.getString(0);
        cur2.close();
        // Substring test on that statement text; when the name is already there the ALTER is
        // skipped, so repeating the upgrade does not hit SQLite's duplicate-column error.
        if (state.contains(fieldName) == false) {
            db.execSQL(addSql);
        }
        //填写数据
        Cursor cur1 = db.rawQuery("SELECT * FROM SportData", null);
        if (cur1.moveToFirst()) {
            do {
                // MD5签名内容
                String content = Util.MD5(serviceSP.getUserID() + cur1.getString(1) + cur1.getString(2) + cur1.getString(10) + "1102");
                // Example: with preference id "7", date D, 5000 steps and 1200 effective time, the
                // hashed text is "7" + D + "5000" + "1200" + "1102"; getString on the integer
                // columns yields the same digits the readers later get from getInt.
                ContentValues values = new ContentValues();
                values.put(fieldName, content);
                // The update matches on every field that goes into the signature, so each row
                // receives the signature of its own values.
                db.update("SportData", values, "date=? and total_step=? and total_effect_time=?",
                        new String[]{cur1.getString(1), cur1.getString(2), cur1.getString(10)});
            } while (cur1.moveToNext());
        }
        cur1.close();
        // Marking success before endTransaction commits the new column and all backfilled values
        // together; without it they would be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // 广播要删除的数据
    private void broadcastClearDate(String date) {
        // Tells other components that a day's data was dropped: the date travels as the
        // "ClearDate" extra and the action is the app name from PreferenceService, so only
        // receivers filtering on that action get it.
        Intent intent = new Intent();
        intent.putExtra("ClearDate", date);
        PreferenceService serviceSP;
        serviceSP = new PreferenceService(mContext);
        intent.setAction(serviceSP.getAppName());
        // 发送广播
        mContext.sendBroadcast(intent);
    }

    /**
     * Reads every summary row of one user, newest first, and keeps only rows whose stored check
     * value matches a recomputation; a null uid yields null rather than an empty list.
     */
    private List<SportData> queryHistoryList(String uid) {
        if (uid == null || uid == "") {
            return null;
        }
        List<SportData> resultList = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Dates are yyyy-MM-dd text, so descending text order is newest day first.
            String sqlStr = "select * from SportData where uid=? ORDER BY date desc ";
            Cursor cur = db.rawQuery(sqlStr, new String[]{uid});
            while (cur.moveToNext()) {
                SportData history = new SportData();
                // Reads by column position, which relies on the column order created in onCreate,
                // with check_value last at index 14.
                history.setDate(cur.getString(1));
                history.setTotal_step(cur.getInt(2));
                history.setTotal_distance(cur.getFloat(3));
                history.setTotal_calories(cur.getFloat(4));
                history.setMetabolic(cur.getFloat(5));
                history.setTotal_sport_time(cur.getInt(6));
                history.setTotal_free_time(cur.getInt(7));
                history.setLongest_sport_time(cur.getInt(8));
                history.setLongest_free_time(cur.getInt(9));
                history.setTotal_effect_time(cur.getInt(10));
                history.setLongest_effect_time(cur.getInt(11));
                history.setSport_calories(cur.getFloat(12));
                history.setFree_calories(cur.getFloat(13));
                // 加入验证，判断是否真实数据
                String md5str = cur.getString(14);
                // Recomputes the signature from the current preference user id and this row's
                // date, steps and effective time, the same inputs addTodaySpecificDataWithID
                // hashes when writing.
                String realMd5str = Util.MD5(serviceSP.getUserID() + cur.getString(1) + cur.getInt(2) + cur.getInt(10) + "1102");
                if (!md5str.equals(realMd5str)) {
                    // 伪造数据，删除并广播通知
                    DeleteOneDayWithID(uid, cur.getString(1));
                    broadcastClearDate(cur.getString(1));
                } else {
                    resultList.add(history);
                }

            }
            cur.close();
        } catch (Exception e) {
        }
        // Any exception is caught, and whatever was collected up to that point is returned.
        return resultList;
    }

    // 获取实例
    public synchronized static DataManager getInstance(Context context) {
        // Built from the application context, which outlives activities, so the static instance
        // does not hold on to the caller's activity.
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    // 删除超过一个月的垃圾数据
    public synchronized void DeleteHistory(SQLiteDatabase db) {
        // Pruning step: computes the day 30 days before today and deletes that day and everything
        // older from both data tables in one transaction.
        Calendar dateend = Calendar.getInstance();
        // Calendar.add carries across month and year boundaries, so early in January the cutoff
        // lands in the previous December.
        dateend.add(Calendar.DAY_OF_YEAR, -30);  // 日期减30
        Date startDate = dateend.getTime();
        // yyyy-MM-dd strings are zero-padded, so SQLite's text comparison in date<=? orders them
        // the same way as the calendar.
        String dateString = Util.getStringByFormat(startDate, "yyyy-MM-dd");
        String[] args = new String[]{dateString};
        // onUpgrade passes its own database because the helper is still opening it at that point;
        // other callers may pass null and use the writable database.
        if (db == null) {
            db = this.getWritableDatabase();
        }
        try {
            db.beginTransaction();// 手动设置开始事务

            // 删除超过一个月的历史数据
            db.delete("SportData", "date<=? ", args);
            db.delete("SpecificData", "date<=? ", args);

            db.setTransactionSuccessful(); // 设置事务处理成功,不设置会自动回滚不提交
        } catch (Exception e) {
        } finally {
            db.endTransaction(); // 处理完事务
        }

    }

    // 删除用户id某一天的数据
    public synchronized void DeleteOneDayWithID(String uid, String date) {
        // Removes one user's day from both data tables; the readers call it when a check value
        // fails, and the same deletes are repeated in deleteDataWithID.
        SQLiteDatabase db = this.getWritableDatabase();
        String[] args = new String[]{uid, date};
        try {
            db.beginTransaction();// 手动设置开始事务

            // 删除指定id某一天的历史数据
            db.delete("SportData", "uid=? and date=? ", args);
            db.delete("SpecificData", "uid=? and date=? ", args);

            db.setTransactionSuccessful(); // 设置事务处理成功,不设置会自动回滚不提交
        } catch (Exception e) {
        } finally {
            db.endTransaction(); // 处理完事务
        }
    }

    //int to bool
    boolean intToBoolean(int var) {
        // Only the stored value 1 maps to true; 0 and any other integer read as false.
        return var == 1 ? true : false;
    }

    // 以默认用户ID添加今日的具体数据
    public boolean addTodayData(String date, int sportState, int startTime, int endTime, int stepNumber, float distance, float calories) {
        // Despite the name, this adds one segment row to SpecificData for the default user; the
        // daily summary goes through addTodaySpecificData.
        return addTodayDataWithID(getDefaultUserId(), date, sportState, startTime, endTime, stepNumber, distance, calories);
    }

    // 以用户ID添加今日的具体数据
    public synchronized boolean addTodayDataWithID(String uid, String date, int sportState, int startTime, int endTime, int stepNumber, float distance, float calories) {
        // Appends one activity segment for the user and date; a null uid writes nothing and
        // returns false.
        if (uid == null || uid == "") {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("date", date);
        values.put("sport_state", sportState);
        values.put("start_time", startTime);
        values.put("end_time", endTime);
        values.put("step_number", stepNumber);
        values.put("distance", distance);
        values.put("calories", calories);
        // Each call inserts a new row; nothing merges or replaces earlier segments of the same
        // day, so calling twice stores the segment twice.
        db.insert("SpecificData", null, values);
        return true;
    }

    // 以默认用户ID添加或更新今日的汇总数据
    public boolean addTodaySpecificData(String date, int totalStep, float totalDistance, float totalCalories, float metabolic,
                                        int totalSportTime, int totalFreeTime, int longestSportTime, int longestFreeTime,
                                        int totalEffectTime, int longestEffectTime, float sportCalories, float freeCalories) {
        // Default-user form of the SportData summary write, which keeps at most one row per user
        // and date.
        return addTodaySpecificDataWithID(getDefaultUserId(), date, totalStep, totalDistance, totalCalories, metabolic,
                totalSportTime, totalFreeTime, longestSportTime, longestFreeTime, totalEffectTime, longestEffectTime,
                sportCalories, freeCalories);
    }

    // 以用户ID添加或更新今日的汇总数据，步数不比已有记录多时不更新
    public synchronized boolean addTodaySpecificDataWithID(String uid, String date, int totalStep, float totalDistance, float totalCalories,
                                                           float metabolic, int totalSportTime, int totalFreeTime, int longestSportTime,
                                                           int longestFreeTime, int totalEffectTime, int longestEffectTime,
                                                           float sportCalories, float freeCalories) {
        // Inserts or overwrites the user's summary row for the date, but only when the new step
        // count is higher than the stored one, and signs the row; it returns false when nothing is
        // written.
        if (uid == null || uid == "") {
            return false;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        String sqlStr = "select * from SportData where uid=? and date=?";
        Cursor cur = this.getReadableDatabase().rawQuery(sqlStr, new String[]{uid, date});
        boolean isNew;
        // No row for this user and date means the summary is inserted rather than updated.
        if (cur.getCount() == 0) {
            isNew = true;
        } else {
            cur.moveToFirst();
            // Steps only move upward. Example: with 4000 stored, a call carrying 4000 or 3999
            // returns false and changes nothing, while 4001 overwrites every field of the row.
            if (cur.getInt(2) >= totalStep) {
                cur.close();
                return false;
            }
            isNew = false;
        }
        cur.close();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("date", date);
        values.put("total_step", totalStep);
        values.put("total_distance", totalDistance);
        values.put("total_calories", totalCalories);
        values.put("metabolic", metabolic);
        values.put("total_sport_time", totalSportTime);
        values.put("total_free_time", totalFreeTime);
        values.put("longest_sport_time", longestSportTime);
        values.put("longest_free_time", longestFreeTime);
        values.put("total_effect_time", totalEffectTime);
        values.put("longest_effect_time", longestEffectTime);
        values.put("sport_calories", sportCalories);
        values.put("free_calories", freeCalories);
        // MD5签名内容
        values.put("check_value", Util.MD5(serviceSP.getUserID() + date + totalStep + totalEffectTime + "1102"));
        // isNew came from the earlier lookup, so the update touches exactly the row that was
        // checked for step count.
        if (isNew) {
            db.insert("SportData", null, values);
        } else {
            db.update("SportData", values, "uid=? and date=?", new String[]{uid, date});
        }
        return true;
    }

    //bool to int
    public int boolean2Int(boolean var) {
        // Turns the notification switches into the 1 or 0 stored in UserInfo, the form
        // intToBoolean reads back.
        return var == true ? 1 : 0;
    }

    // 关闭数据库
    @Override
    public void close() {
        // Closes the helper's open database; any later get call opens it again.
        super.close();
    }

    // 创建用户表
    public boolean createUser(String uid) {
        // 判断user表中uid是否存在，不存在则创建它
        SQLiteDatabase db = this.getWritableDatabase();
        // Only row existence matters here, so any single column serves for the lookup by uid.
        String selectSql = "select if_daily_sport_changed from UserInfo where uid=?";
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        // Absent user: a full row of defaults is inserted so that later single-column UPDATEs have
        // a row to change; the not-null columns leave no field unset.
        if (cur.getCount() == 0) {
            // 不存在，构建默认的值
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("sex", 0);
            values.put("age", 18);
            values.put("height", 170);
            values.put("weight", 70);
            values.put("goal", 10000);
            values.put("idle_timer", 60);
            values.put("monitor_start", 0);
            values.put("monitor_end", 1440);
            values.put("non_achieved_timer", 120);
            values.put("if_idle_notification", 1);
            values.put("if_non_achieved", 1);
            values.put("if_achieved", 1);
            values.put("if_half_achieved", 1);
            values.put("if_sports_state_changed", 1);
            values.put("if_daily_sport_changed", 1);
            // 插入数据
            db.insert("UserInfo", null, values);
        }
        // Closing the cursor after the possible insert frees it on both paths.
        cur.close();
        // Returns true whether or not a row had to be inserted.
        return true;
    }

    // 删除日期数据
    public synchronized void deleteData(String date) {
        // Default-user form of the day deletion across both data tables.
        deleteDataWithID(getDefaultUserId(), date);
    }

    // 删除日期数据
    public synchronized void deleteDataWithID(String uid, String date) {
        // Same deletion as DeleteOneDayWithID, but sent no broadcast; it removes the day's summary
        // and segments in one transaction.
        SQLiteDatabase db = this.getWritableDatabase();
        // 构建删除条件
        String[] args = new String[]{uid, date};
        try {
            db.beginTransaction();// 手动设置开始事务
            // 删除表中当前的历史数据和具体的历史数据
            db.delete("SportData", "uid=? and date=? ", args);
            db.delete("SpecificData", "uid=? and date=? ", args);

            db.setTransactionSuccessful(); // 设置事务处理成功,不设置会自动回滚不提交
        } catch (Exception e) {
        } finally {
            db.endTransaction(); // 处理完事务
        }

    }

    // 获取年龄
    public int getAge() {
        // Default-user form; -1 means no UserInfo row exists yet.
        return getAgeWithID(getDefaultUserId());
    }

    // 获取年龄
    public synchronized int getAgeWithID(String uid) {
        // Reads the stored age, or -1 for a null uid or a user with no row; no row is created
        // here.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select age from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }


    // 获取目标步数
    public int getGoal() {
        // Default-user form of the step goal lookup.
        return getGoalWithID(getDefaultUserId());
    }

    // 获取目标步数
    public synchronized int getGoalWithID(String uid) {
        // Reads the step goal, or -1 when there is no uid or no row; a row created by createUser
        // starts at 10000.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select goal from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    // 获取身高
    public float getHeight() {
        // Default-user form of the height lookup.
        return getHeightWithID(getDefaultUserId());
    }

    // 获取身高
    public synchronized float getHeightWithID(String uid) {
        // Height is a REAL column, so it comes back as a float; -1 stands for no uid or no row.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select height from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        float result = -1;
        if (cur.moveToFirst()) {
            result = cur.getFloat(0);
        }
        cur.close();
        return result;
    }

    // 获取历史数据的值数组(ID)
    public List<SportData> getHistoryData() {
        // Default-user history list, already filtered by check value.
        return queryHistoryList(getDefaultUserId());
    }

    // 获取历史数据的值数组，包括总步数（0），总里程（1），总卡路里（2），基础消耗（3），
    // 运动总时间（4），自由总时间（5），运动最大时间（6），自由最大时间（7），
    // 有效运动总时间（8），有效运动最大时间（9），运动卡路里消耗（10），自由卡路里消耗（11）
    public float[] getHistoryData(String date) {
        // Default-user form of one day's summary array.
        return getHistoryDataWithID(date, getDefaultUserId());
    }

    // 获取历史数据的值数组(ID)，
    // 包括总步数（0），总里程（1），总卡路里（2），基础消耗（3），
    // 运动总时间（4），自由总时间（5），运动最大时间（6），自由最大时间（7），
    // 有效运动总时间（8），有效运动最大时间（9），运动卡路里消耗（10），自由卡路里消耗（11）
    public synchronized float[] getHistoryDataWithID(String date, String uid) {
        // Returns one day's summary as twelve floats in the order listed above, or null when there
        // is no uid, no row, or an exception.
        if (uid == null || uid == "") {
            return null;
        }
        // Integer counters are widened to float so all twelve values fit one array; callers cast
        // back where they need ints.
        float[] resultData = new float[12];
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // 读取数据库当前的历史数据
            String sqlStr = "select * from SportData where uid=? and date=?";
            Cursor cur = db.rawQuery(sqlStr, new String[]{uid, date});
            //这里判断下是否有数据，要小心，不要刚开始下标越界
            if (cur.moveToFirst()) {
                resultData[0] = cur.getInt(2);
                resultData[1] = cur.getFloat(3);
                resultData[2] = cur.getFloat(4);
                resultData[3] = cur.getFloat(5);
                resultData[4] = cur.getInt(6);
                resultData[5] = cur.getInt(7);
                resultData[6] = cur.getInt(8);
                resultData[7] = cur.getInt(9);
                resultData[8] = cur.getInt(10);
                resultData[9] = cur.getInt(11);
                resultData[10] = cur.getFloat(12);
                resultData[11] = cur.getFloat(13);
                // 加入验证，判断是否真实数据
                String md5str = cur.getString(14);
                // Same recomputation as queryHistoryList, with the preference user id, date, steps
                // and effective time.
                String realMd5str = Util.MD5(serviceSP.getUserID() + cur.getString(1) + cur.getInt(2) + cur.getInt(10) + "1102");
                if (!md5str.equals(realMd5str)) {
                    // 伪造数据，删除并广播通知
                    cur.close();
                    // The cursor is closed first, then the day is deleted from both tables and the
                    // deletion is broadcast.
                    DeleteOneDayWithID(uid, date);
                    broadcastClearDate(date);
                } else {
                    cur.close();
                }
                return resultData;
            } else {
                // 数据为空
                cur.close();
            }
        } catch (Exception e) {
        }
        return null;
    }

    // 获取历史记录中的所有日期(ID)，去除重复
    public String[] getHistoryDay() {
        // Default-user form of the list of days that have a summary.
        return getHistoryDayWithID(getDefaultUserId());
    }

    // 获取历史记录中的所有日期(ID)，去除重复
    public synchronized String[] getHistoryDayWithID(String uid) {
        // Lists each date once for the user from SportData only; a null uid yields null, and a
        // user with no rows yields an empty array.
        if (uid == null || uid == "") {
            return null;
        }
        SQLiteDatabase db = this.getReadableDatabase();
        // 读取数据库当前的历史日期数据
        String sqlStr = "select DISTINCT date from SportData where uid=?"; // 所有日期
        Cursor cur = db.rawQuery(sqlStr, new String[]{uid});
        List<String> lists = new ArrayList<String>();
        while (cur.moveToNext()) {
            lists.add(cur.getString(0));
        }
        String[] resultData = lists.toArray(new String[lists.size()]);
        cur.close();
        return resultData;
    }


    // 获取历史数据某天的具体数据(ID)，
    // 返回的sport_state（0），start_time（1），end_time（2）数据是float，记得强转到int
    public float[][] getHistorySpec(String date) {
        // Default-user form of one day's segment list.
        return getHistorySpecWithID(date, getDefaultUserId());
    }

    // 获取历史数据某天的具体数据(ID)，
    // 返回的sport_state（0），start_time（1），end_time（2）数据是float，记得强转到int
    public synchronized float[][] getHistorySpecWithID(String date, String uid) {
        // Returns every SpecificData segment of one user and day as rows of six floats; a null uid
        // yields null.
        if (uid == null || uid == "") {
            return null;
        }
        // 显示结果
        List<float[]> resultList = new ArrayList<float[]>();
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "select * from SpecificData where uid=? and date=?";
        Cursor cur = db.rawQuery(sql, new String[]{uid, date});
        while (cur.moveToNext()) {
            // Row layout: state, start, end, steps, distance, calories, taken from columns 2 to 7
            // of the SpecificData schema.
            float[] tmp = new float[6];
            tmp[0] = cur.getInt(2); // 运动状态
            tmp[1] = cur.getInt(3); // 开始时间
            tmp[2] = cur.getInt(4); // 结束时间
            tmp[3] = cur.getInt(5); // 步数
            tmp[4] = cur.getFloat(6); // 里程
            tmp[5] = cur.getFloat(7); // 卡路里

            resultList.add(tmp);
        }
        // A day with no segments gives a zero-length array, not null.
        float[][] resultData = resultList.toArray(new float[resultList.size()][6]);
        cur.close();
        return resultData;
    }

    // 获取无作为提醒闹钟
    public int getIdleTimer() {
        // Default-user form of the idle timer lookup.
        return getIdleTimerWithID(getDefaultUserId());
    }

    // 获取无作为提醒闹钟（ID）
    public synchronized int getIdleTimerWithID(String uid) {
        // Reads idle_timer, or -1 for no uid or no row; createUser stores 60 as its starting
        // value.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select idle_timer from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    // 获取达标提醒闹钟开关
    public boolean getIfAchievedNotification() {
        // Default-user form of the achieved-notification switch.
        return getIfAchievedNotificationWithID(getDefaultUserId());
    }

    // 获取达标提醒闹钟开关（ID）
    public synchronized boolean getIfAchievedNotificationWithID(String uid) {
        // Each of these switch getters reads one flag column and returns false both when the flag
        // is off and when the user has no row.
        if (uid == null || uid == "") {
            return false;
        }
        String selectSql = "select if_achieved from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        boolean result = false;
        if (cur.moveToFirst()) {
            result = intToBoolean(cur.getInt(0));
        }
        cur.close();
        return result;
    }

    // 获取日常运动状态闹铃提醒开关
    public boolean getIfDailySportChangedNotification() {
        // Default-user form of the daily-sport switch.
        return getIfDailySportChangedNotificationWithID(getDefaultUserId());
    }

    // 获取日常运动状态闹铃提醒开关（ID）
    public synchronized boolean getIfDailySportChangedNotificationWithID(String uid) {
        // Reads if_daily_sport_changed, which createUser sets to 1.
        if (uid == null || uid == "") {
            return false;
        }
        String selectSql = "select if_daily_sport_changed from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        boolean result = false;
        if (cur.moveToFirst()) {
            result = intToBoolean(cur.getInt(0));
        }
        cur.close();
        return result;
    }

    // 获取完成一半提醒闹钟开关
    public boolean getIfHalfAchievedNotification() {
        // Default-user form of the half-achieved switch.
        return getIfHalfAchievedNotificationWithID(getDefaultUserId());
    }

    // 获取完成一半提醒闹钟开关（ID）
    public synchronized boolean getIfHalfAchievedNotificationWithID(String uid) {
        // Reads if_half_achieved; false also covers a missing user row.
        if (uid == null || uid == "") {
            return false;
        }
        String selectSql = "select if_half_achieved from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        boolean result = false;
        if (cur.moveToFirst()) {
            result = intToBoolean(cur.getInt(0));
        }
        cur.close();
        return result;
    }

    // 获取无作为提醒闹钟
    public boolean getIfIdleNotification() {
        // Default-user form of the idle-notification switch.
        return getIfIdleNotificationWithID(getDefaultUserId());
    }

    // 获取无作为提醒闹钟（ID）
    public synchronized boolean getIfIdleNotificationWithID(String uid) {
        // Reads if_idle_notification; only a stored 1 yields true.
        if (uid == null || uid == "") {
            return false;
        }
        String selectSql = "select if_idle_notification from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        boolean result = false;
        if (cur.moveToFirst()) {
            result = intToBoolean(cur.getInt(0));
        }
        cur.close();
        return result;
    }

    // 获取未达标提醒闹钟开关
    public boolean getIfNonAchievedNotification() {
        // Default-user form of the not-achieved switch.
        return getIfNonAchievedNotificationWithID(getDefaultUserId());
    }

    // 获取未达标提醒闹钟开关（ID）
    public synchronized boolean getIfNonAchievedNotificationWithID(String uid) {
        // Reads if_non_achieved, with false for no uid or no row.
        if (uid == null || uid == "") {
            return false;
        }
        String selectSql = "select if_non_achieved from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        boolean result = false;
        if (cur.moveToFirst()) {
            result = intToBoolean(cur.getInt(0));
        }
        cur.close();
        return result;
    }

    // 获取运动状态闹铃提醒开关
    public boolean getIfSportsStateChangedNotification() {
        // Default-user form of the sport-state switch.
        return getIfSportsStateChangedNotificationWithID(getDefaultUserId());
    }

    // 获取运动状态闹铃提醒开关（ID）
    public synchronized boolean getIfSportsStateChangedNotificationWithID(String uid) {
        // Reads if_sports_state_changed, with false for no uid or no row.
        if (uid == null || uid == "") {
            return false;
        }
        String selectSql = "select if_sports_state_changed from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        boolean result = false;
        if (cur.moveToFirst()) {
            result = intToBoolean(cur.getInt(0));
        }
        cur.close();
        return result;
    }

    // 获取监测结束时间
    public int getMonitorEnd() {
        // Default-user form of the monitoring end value.
        return getMonitorEndWithID(getDefaultUserId());
    }

    // 获取监测结束时间（ID）
    public synchronized int getMonitorEndWithID(String uid) {
        // Reads monitor_end, or -1 when missing; createUser starts it at 1440.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select monitor_end from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    // 获取监测开始时间
    public int getMonitorStart() {
        // Default-user form of the monitoring start value.
        return getMonitorStartWithID(getDefaultUserId());
    }

    // 获取监测开始时间（ID）
    public synchronized int getMonitorStartWithID(String uid) {
        // Reads monitor_start, or -1 when missing; createUser starts it at 0.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select monitor_start from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    // 获取未达标提醒定时器
    public int getNonAchievedTimer() {
        // Default-user form of the not-achieved timer.
        return getNonAchievedTimerWithID(getDefaultUserId());
    }

    // 获取未达标提醒定时器（ID）
    public synchronized int getNonAchievedTimerWithID(String uid) {
        // Reads non_achieved_timer, or -1 when missing; createUser starts it at 120.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select non_achieved_timer from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    // 获取性别
    public int getSex() {
        // Default-user form of the sex lookup.
        return getSexWithID(getDefaultUserId());
    }

    // 获取性别
    public synchronized int getSexWithID(String uid) {
        // Returns the stored sex code, or -1 for no uid or no row; createUser writes 0.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select sex from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        int result = -1;
        if (cur.moveToFirst()) {
            result = cur.getInt(0);
        }
        cur.close();
        return result;
    }

    // 获取今日数据的值数组,Today需要调用getHistoryData获取
    public float[] getTodayData() {
        // Default-user form of today's summary.
        return getTodayDataWithID(getDefaultUserId());
    }

    // 获取今日数据的值数组,Today需要调用getHistoryData获取
    public float[] getTodayDataWithID(String uid) {
        // Builds today's key and reuses getHistoryDataWithID, so today's values pass the same
        // signature check and can come back as null.
        if (uid == null || uid == "") {
            return null;
        }
        // 先获取日期
        String date = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        return getHistoryDataWithID(date, uid);
    }

    // 获取今日的具体数据,Today需要调用getHistoryData获取
    public float[][] getTodaySpec() {
        // Default-user form of today's segments.
        return getTodaySpecWithID(getDefaultUserId());
    }

    // 获取今日的具体数据,Today需要调用getHistoryData获取
    public float[][] getTodaySpecWithID(String uid) {
        // Today's segments via getHistorySpecWithID with the current date formatted as yyyy-MM-dd.
        if (uid == null || uid == "") {
            return null;
        }
        // 先获取日期
        String date = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());
        return getHistorySpecWithID(date, uid);
    }

    // 获取体重
    public float getWeight() {
        // Default-user form of the weight lookup.
        return getWeightWithID(getDefaultUserId());
    }

    // 获取体重
    public synchronized float getWeightWithID(String uid) {
        // Weight is stored as REAL and read back as a float, with -1 for no uid or no row.
        if (uid == null || uid == "") {
            return -1;
        }
        String selectSql = "select weight from UserInfo where uid=?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cur = db.rawQuery(selectSql, new String[]{uid});
        float result = -1;
        if (cur.moveToFirst()) {
            result = cur.getFloat(0);
        }
        cur.close();
        return result;
    }

    // 创建数据表
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is part of the contract, since the readers use positional indexes
        // 1 to 14; check_value must stay at the end.
        db.execSQL("create table if not exists SportData (uid TEXT not null,date TEXT not null,total_step INTEGER not null,total_distance REAL not null,total_calories REAL not null,metabolic REAL not null,total_sport_time INTEGER not null,total_free_time INTEGER not null,longest_sport_time INTEGER not null,longest_free_time INTEGER not null,total_effect_time INTEGER not null,longest_effect_time INTEGER not null,sport_calories REAL not null,free_calories REAL not null,check_value TEXT)");
        // SpecificData has no key, which is why repeated inserts of the same segment all stay.
        db.execSQL("create table if not exists SpecificData (uid TEXT not null,date TEXT not null,sport_state INTEGER not null,start_time INTEGER not null,end_time INTEGER not null,step_number INTEGER not null,distance REAL not null,calories REAL not null)");
        // uid is unique here, so createUser's lookup finds at most one row and a second insert for
        // the same uid would fail.
        db.execSQL("create table if not exists UserInfo (uid TEXT unique,sex INTEGER not null,age INTEGER not null,height REAL not null,weight REAL not null,goal INTEGER not null,idle_timer INTEGER not null,monitor_start INTEGER not null,monitor_end INTEGER not null,non_achieved_timer INTEGER not null,if_idle_notification INTEGER not null,if_non_achieved INTEGER not null,if_achieved INTEGER not null,if_half_achieved INTEGER not null,if_sports_state_changed INTEGER not null,if_daily_sport_changed INTEGER not null)");
    }

    /**
     * Runs when the stored schema version is below 15; only databases older than version 10 get
     * pruned and then have check_value added and filled for the remaining rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 10) // 旧版本升级：清理历史数据并补充校验字段
        {
            // 删除超过一个月的垃圾数据
            DeleteHistory(db);
            // Pruning first means only the last 30 days of summaries get signed during the
            // backfill.
            addColumnToSportData(db, "check_value");
        }
    }

    // 默认用户ID设置年龄
    public boolean setAge(int age) {
        // Default-user form of the age setter.
        return setAgeWithID(age, getDefaultUserId());
    }

    // 以用户ID设置年龄
    public synchronized boolean setAgeWithID(int age, String uid) {
        // Pattern shared by every setter: reject a null uid, make sure the row exists through
        // createUser, then update one column.
        if (uid == null || uid == "") {
            return false;
        }
        // Without this call the UPDATE would match no row for a new user and the value would be
        // lost without any error.
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // The numeric value is written into the SQL text and uid is bound as a parameter; for age
        // 30 the statement reads SET age = 30.
        String updateSql = "UPDATE UserInfo SET age = " + age + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});
        return true;
    }

    // 设置目标步数
    public boolean setGoal(int goal) {
        // Default-user form of the goal setter.
        return setGoalWithID(goal, getDefaultUserId());
    }

    // 设置目标步数（ID）
    public synchronized boolean setGoalWithID(int goal, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        // Creates the default row first, so a new user's goal replaces the 10000 default.
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        String updateSql = "UPDATE UserInfo SET goal = " + goal + " WHERE uid = ? ";
        db.execSQL(updateSql, new Object[]{uid});
        return true;
    }

    // 设置身高
    public boolean setHeight(float height) {
        // Default-user form of the height setter.
        return setHeightWithID(height, getDefaultUserId());
    }

    // 设置身高（ID）
    public synchronized boolean setHeightWithID(float height, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Float concatenation uses Java's decimal text, so 172.5 becomes SET height = 172.5.
        String updateSql = "UPDATE UserInfo SET height = " + height + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});
        return true;
    }

    // 设置无作为提醒闹钟
    public boolean setIdleTimer(int idleTimer) {
        // Default-user form of the idle timer setter.
        return setIdleTimerWithID(idleTimer, getDefaultUserId());
    }

    // 设置无作为提醒闹钟（ID）
    public synchronized boolean setIdleTimerWithID(int idleTimer, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        // Ensures the user row exists before the timer column is changed.
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        String updateSql = "UPDATE UserInfo SET idle_timer = " + idleTimer + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }

    // 设置达标闹铃开关
    public boolean setIfAchievedNotification(boolean ifAchievedNotification) {
        // Default-user form of the achieved switch setter.
        return setIfAchievedNotificationWithID(ifAchievedNotification, getDefaultUserId());
    }

    // 设置达标闹铃开关（ID）
    public synchronized boolean setIfAchievedNotificationWithID(boolean ifAchievedNotification, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // The switch is stored as 1 or 0 through boolean2Int, so the getter's intToBoolean reads
        // it back unchanged.
        String updateSql = "UPDATE UserInfo SET if_achieved = " + boolean2Int(ifAchievedNotification) + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }


    // 设置日常运动状态闹铃提醒开关
    public boolean setIfDailySportChangedNotification(boolean ifDailySportChangedNotification) {
        // Default-user form of the daily-sport switch setter.
        return setIfDailySportChangedNotificationWithID(ifDailySportChangedNotification, getDefaultUserId());
    }

    // 设置日常运动状态闹铃提醒开关（ID）
    public synchronized boolean setIfDailySportChangedNotificationWithID(boolean ifDailySportChangedNotification, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes if_daily_sport_changed as 1 or 0.
        String updateSql = "UPDATE UserInfo SET if_daily_sport_changed = " + boolean2Int(ifDailySportChangedNotification) + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }

    // 设置达标一半提醒闹铃开关
    public boolean setIfHalfAchievedNotification(boolean ifHalfAchievedNotification) {
        // Default-user form of the half-achieved switch setter.
        return setIfHalfAchievedNotificationWithID(ifHalfAchievedNotification, getDefaultUserId());
    }

    // 设置达标一半提醒闹铃开关(ID)
    public synchronized boolean setIfHalfAchievedNotificationWithID(boolean ifHalfAchievedNotification, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes if_half_achieved as 1 or 0.
        String updateSql = "UPDATE UserInfo SET if_half_achieved = " + boolean2Int(ifHalfAchievedNotification) + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});
        return true;
    }

    // 设置无作为提醒闹钟
    public boolean setIfIdleNotification(boolean ifIdleNotification) {
        // Default-user form of the idle switch setter.
        return setIfIdleNotificationWithID(ifIdleNotification, getDefaultUserId());
    }

    // 设置无作为提醒闹钟（ID）
    public synchronized boolean setIfIdleNotificationWithID(boolean ifIdleNotification, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes if_idle_notification as 1 or 0.
        String updateSql = "UPDATE UserInfo SET if_idle_notification = " + boolean2Int(ifIdleNotification) + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }

    // 设置不达标提醒闹铃开关
    public boolean setIfNonAchievedNotification(boolean ifNonAchievedNotification) {
        // Default-user form of the not-achieved switch setter.
        return setIfNonAchievedNotificationWithID(ifNonAchievedNotification, getDefaultUserId());
    }

    // 设置不达标提醒闹铃开关(ID)
    public synchronized boolean setIfNonAchievedNotificationWithID(boolean ifNonAchievedNotification, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes if_non_achieved as 1 or 0.
        String updateSql = "UPDATE UserInfo SET if_non_achieved = " + boolean2Int(ifNonAchievedNotification) + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }


    // 设置运动状态闹铃提醒开关
    public boolean setIfSportsStateChangedNotification(boolean ifSportsStateChangedNotification) {
        // Default-user form of the sport-state switch setter.
        return setIfSportsStateChangedNotificationWithID(ifSportsStateChangedNotification, getDefaultUserId());
    }

    // 设置运动状态闹铃提醒开关（ID）
    public synchronized boolean setIfSportsStateChangedNotificationWithID(boolean ifSportsStateChangedNotification, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes if_sports_state_changed as 1 or 0.
        String updateSql = "UPDATE UserInfo SET if_sports_state_changed = " + boolean2Int(ifSportsStateChangedNotification) + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }

    // 设置监测结束时间
    public boolean setMonitorEnd(int monitorEnd) {
        // Default-user form of the monitoring end setter.
        return setMonitorEndWithID(monitorEnd, getDefaultUserId());
    }

    // 设置监测结束时间（ID）
    public synchronized boolean setMonitorEndWithID(int monitorEnd, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores the integer as given; nothing checks it against monitor_start.
        String updateSql = "UPDATE UserInfo SET monitor_end = " + monitorEnd + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }

    // 设置监测起始时间
    public boolean setMonitorStart(int monitorStart) {
        // Default-user form of the monitoring start setter.
        return setMonitorStartWithID(monitorStart, getDefaultUserId());
    }

    // 设置监测起始时间（ID）
    public synchronized boolean setMonitorStartWithID(int monitorStart, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores the integer as given, with the same create-then-update order as the other
        // setters.
        String updateSql = "UPDATE UserInfo SET monitor_start = " + monitorStart + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }

    // 设置未达标提醒闹钟
    public boolean setNonAchievedTimer(int nonAchievedTimer) {
        // Default-user form of the not-achieved timer setter.
        return setNonAchievedTimerWithID(nonAchievedTimer, getDefaultUserId());
    }

    // 设置未达标提醒闹钟（ID）
    public synchronized boolean setNonAchievedTimerWithID(int nonAchievedTimer, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores the timer value as given, with no range check.
        String updateSql = "UPDATE UserInfo SET non_achieved_timer = " + nonAchievedTimer + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});

        return true;
    }


    // 默认用户ID设置性别
    public boolean setSex(int sex) {
        // Default-user form of the sex setter.
        return setSexWithID(sex, getDefaultUserId());
    }

    // 以用户ID设置性别
    public synchronized boolean setSexWithID(int sex, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores the sex code as given; getSexWithID returns it unchanged.
        String updateSql = "UPDATE UserInfo SET sex = " + sex + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});
        return true;
    }

    // 设置体重
    public boolean setWeight(float weight) {
        // Default-user form of the weight setter.
        return setWeightWithID(weight, getDefaultUserId());
    }

    // 设置体重
    public synchronized boolean setWeightWithID(float weight, String uid) {
        if (uid == null || uid == "") {
            return false;
        }
        createUser(uid);
        SQLiteDatabase db = this.getWritableDatabase();
        // Like height, the float becomes decimal text inside the statement, for example SET weight
        // = 68.5.
        String updateSql = "UPDATE UserInfo SET weight = " + weight + " WHERE uid = ?";
        db.execSQL(updateSql, new Object[]{uid});
        return true;
    }
}
