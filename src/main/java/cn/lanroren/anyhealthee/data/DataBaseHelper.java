/*
 * Wraps one SQLite database behind a process-wide singleton and provides insert, update, delete
 * and query helpers for adverts, contacts, conversations and chat, fitness-band samples, workouts
 * with their GPS waypoints, themes, modules, devices and identity records. The shared `database`
 * field is set only by `open`, so `getInstance(...).open(...)` must run before any data method,
 * and `close` must be followed by another `open` before further use. Most writers catch
 * exceptions, print them and report failure as false, -1 or a null Cursor. Returned Cursors belong
 * to the caller, who must close them.
 */
package cn.lanroren.anyhealthee.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 数据库操作类
 *
 */
public class DataBaseHelper {

	/**
	 * Application context kept so that `open` can build the open-helper at any later time without
	 * holding an activity.
	 */
	private Context context;
	/**
	 * Replaced with a fresh open-helper on every `open` call.
	 */
	private DataBaseOpenHelper dbHelper;
	/**
	 * Null until `open` runs; every data method reads this field directly.
	 */
	private SQLiteDatabase database;
	/**
	 * The single shared instance, created lazily by `getInstance`.
	 */
	private static DataBaseHelper instance;

	private DataBaseHelper(Context context) {
		this.context = context;
	}

	/**
	 * 单例 获得DBhelper
	 *
	 */
	public static DataBaseHelper getInstance(Context context) {
		if (instance == null) {
			// Only the application context is stored, so the singleton does not keep the first
			// caller's activity alive.
			instance = new DataBaseHelper(context.getApplicationContext());
		}

		return instance;
	}

	/**
	 * Stores one advert row; failures are printed and swallowed, so the caller gets no signal that
	 * the insert failed.
	 */
	public void AddAdvert(int ADID, int ADLX, String KSSJ, String JSSJ, int XSQZ, String MID, String ACT) {
		ContentValues values = new ContentValues();
		values.put("ADID", ADID);
		values.put("ADLX", ADLX);
		values.put("KSSJ", KSSJ);
		values.put("JSSJ", JSSJ);
		values.put("XSQZ", XSQZ);
		values.put("ACT", ACT);
		values.put("MID", MID);
		try {
			database.insert(Constant.TABLE_ADVERT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when a row was written. `SQLiteDatabase.insert` returns -1 on error, so
	 * `result` stays or becomes -1 on any failure.
	 */
	public boolean AddContact(String Name, String PhoneCode) {
		ContentValues values = new ContentValues();
		// The `"" +` concatenation stores a null argument as the four-character text "null" rather
		// than SQL NULL.
		values.put("Name", "" + Name);
		values.put("PhoneCode", "" + PhoneCode);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_CONTACTS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inserts the conversation row and its chat rows in one transaction. Once any insert fails,
	 * CHAT_FLAG stays false and the remaining chat rows are skipped, but the rows already inserted
	 * are still committed. Returns true only if every insert succeeded. An exception rolls
	 * everything back and returns false.
	 */
	public boolean AddConversation(HashMap<String, String> TZmap, List<HashMap<String, String>> TZlist) {
		long result = -1;
		boolean CHAT_FLAG = true;
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("UID", "" + TZmap.get("UID"));
			values.put("KHNC", "" + TZmap.get("KHNC"));
			values.put("KHXB", "" + TZmap.get("KHXB"));
			values.put("PHOTO", "" + TZmap.get("PHOTO"));
			values.put("ZHSJ", "" + TZmap.get("ZHSJ"));
			values.put("ZHNR", "" + TZmap.get("ZHNR"));
			values.put("WDSL", "" + TZmap.get("WDSL"));

			result = database.insert(Constant.TABLE_CONVERSATION, null, values);

			// SQLite row IDs start at 1, so any result of 0 or below counts as a failed
			// conversation insert and blocks the chat inserts below.
			if (result <= 0) {
				CHAT_FLAG = false;
			}

			for (int i = 0; i < TZlist.size(); i++) {

				values = new ContentValues();
				values.put("UID", "" + TZlist.get(i).get("UID"));
				values.put("MSGID", "" + TZlist.get(i).get("MSGID"));
				values.put("SFBZ", "" + TZlist.get(i).get("SFBZ"));
				values.put("TZLX", "" + TZlist.get(i).get("TZLX"));
				values.put("TZNR", "" + TZlist.get(i).get("TZNR"));
				values.put("TZCS", "" + TZlist.get(i).get("TZCS"));
				values.put("TZSJ", "" + TZlist.get(i).get("TZSJ"));

				if (CHAT_FLAG) {
					result = database.insert(Constant.TABLE_CHAT, null, values);
					if (result > 0) {
						CHAT_FLAG = true;
					} else {
						CHAT_FLAG = false;
					}
				}
			}

			database.setTransactionSuccessful();

		} catch (Exception e) {
			e.printStackTrace();
			CHAT_FLAG = false;
		} finally {
			database.endTransaction();
		}
		return CHAT_FLAG;
	}


	/**
	 * Writes one sleep-activity sample; true means `insert` returned a row ID rather than -1.
	 * `AddFitbandHeartRates` and `AddFitbandStep` follow the same pattern for their own tables.
	 */
	public boolean AddFitbandActs( String Flag, String Time, int SleepActsValue) {
		ContentValues values = new ContentValues();
		values.put("Flag", Flag);
		values.put("Time",Time);
		values.put("SleepActsValue",SleepActsValue);
		long result = -1;

		try {
			result = database.insert(Constant.TABLE_FITBANDACTS, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean AddFitbandHeartRates( String Flag, String Time, int HeartRatesValue) {
		ContentValues values = new ContentValues();
		values.put("Flag", Flag);
		values.put("Time",Time);
		values.put("HeartRatesValue",HeartRatesValue);
		long result = -1;

		try {
			result = database.insert(Constant.TABLE_FITBANDHEARTRATES, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean AddFitbandStep( String Flag, String Time, int Step) {
		ContentValues values = new ContentValues();
		values.put("Flag", Flag);
		values.put("Time",Time);
		values.put("Step",Step);
		long result = -1;

		try {
			result = database.insert(Constant.TABLE_FITBANDSTEP, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inserts a theme row; every value is stored as text, including the integer type, because each
	 * is concatenated with "".
	 */
	public boolean AddTheme(int ZTLX, String KSRQ, String JSRQ, String ZTCS, String mid) {
		ContentValues values = new ContentValues();
		values.put("ZTLX", "" + ZTLX);
		values.put("KSRQ", "" + KSRQ);
		values.put("JSRQ", "" + JSRQ);
		values.put("ZTCS", "" + ZTCS);
		values.put("MID", "" + mid);
		long result = -1;

		try {
			result = database.insert(Constant.TABLE_THEME, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Writes one GPS point tied to a workout through `workoutid`, which is the row ID returned by
	 * `AddWorkout`.
	 */
	public boolean AddWayPoint(int workOutId, double latitude, double longitude, long duration, double distance,
			int altitude, int status) {

		ContentValues values = new ContentValues();

		values.put("workoutid", workOutId);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("altitude", altitude);
		values.put("status", status);

		long result = -1;
		try {
			result = database.insert(Constant.TABLE_WAYPOINT, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	// 添加marathon活动
	public long AddWorkout(long startTime, long endTime, long duration, int distance, int maxPace, int minPace,
			int cumulatitveHeight, double calorie, String position) {
		// Returns the new row ID instead of a boolean, or -1 on failure, so the caller can use it
		// as the `workOutId` of waypoints and as the ID passed to `UpdateWorkout`, `getWorkout`
		// and `deleteWorkout`.
		long result = -1;

		ContentValues values = new ContentValues();
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("maxPace", maxPace);
		values.put("minPace", minPace);
		values.put("position", position);
		values.put("cumulatitveHeight", cumulatitveHeight);
		values.put("calorie", calorie);
		try {
			result = database.insert(Constant.TABLE_WORKOUT, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;

	}

	public void CreateFitbandActsTable()
	{
		// "if not exists" makes each Create method idempotent, so it can run on every start
		// without error or data loss.
		String SqlCreate = "CREATE TABLE if not exists "+ Constant.TABLE_FITBANDACTS+
				"(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),SleepActsValue integer)";
		database.execSQL(SqlCreate);
	}

	public void CreateFitbandHeartRatesTable() {
		String SqlCreate = "CREATE TABLE if not exists "+ Constant.TABLE_FITBANDHEARTRATES+
				"(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),HeartRatesValue integer)";
		database.execSQL(SqlCreate);
	}

	public void CreateFitbandStepTable()
	{
		String SqlCreate = "CREATE TABLE if not exists "+ Constant.TABLE_FITBANDSTEP+
				"(ID integer primary key autoincrement,Flag varchar(1),Time varchar(20),Step integer)";
		database.execSQL(SqlCreate);
	}


	public void CreateWayPoint() {
		String SqlCreate = "CREATE TABLE if not exists " + Constant.TABLE_WAYPOINT
				+ "(ID integer primary key autoincrement,workoutid integer,latitude real,longitude real,"
				+ "duration integer,distance real,altitude integer,status integer)";
		database.execSQL(SqlCreate);
	}

	/**
	 * 创建marathon
	 */
	public void CreateWorkout() {
		// The column named `cumulatitveHeight` must match exactly the key used in `AddWorkout` and
		// `UpdateWorkout`.
		String SqlCreate = "CREATE TABLE if not exists " + Constant.TABLE_WORKOUT
				+ "(ID integer primary key autoincrement,startTime integer,endTime integer,"
				+ "cumulatitveHeight integer,calorie real,maxPace integer,minPace integer,duration integer,position varchar(200),distance integer)";
		database.execSQL(SqlCreate);
	}




	public boolean DeleteStepForDate(String Date)
	{
		// Matches rows whose Time text begins with the given prefix; passing the date part of a
		// Time value removes every step row for that day.
		String Where="Time like ?";
		String Args[] = {Date+ "%"};
		try {
			database.delete(Constant.TABLE_FITBANDSTEP, Where, Args);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// True means no exception was raised, even if no row matched.
		return true;
	}

	/**
	 * A JLBID of 0 returns every row instead of filtering; a failed query returns null.
	 */
	public Cursor GetCircleLogin(int JLBID) {
		String WHERE = "";
		Cursor cur = null;
		if (JLBID != 0) {
			WHERE = "JLBID='" + JLBID + "'";
			try {
				cur = database.query(Constant.TABLE_CIRCLELOGIN, null, WHERE,
						null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				cur = database.query(Constant.TABLE_CIRCLELOGIN, null, null,
						null, null, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cur;
	}

	/**
	 * Returns every stored sleep-activity row; the caller must close the Cursor.
	 */
	public Cursor QuerySleepActs() {
		String sql = "select * from "+Constant.TABLE_FITBANDACTS;
		return database.rawQuery(sql, null);
	}

	public Cursor QuerySleepHeartRates() {
		String sql = "select * from "+Constant.TABLE_FITBANDHEARTRATES;
		return database.rawQuery(sql, null);
	}

	public Cursor QuerySleepWakeTime()
	{
		// Returns only the Time column of rows whose Flag is 3.
		String sql = "select Time from "+Constant.TABLE_FITBANDACTS+" where Flag=3";
		return database.rawQuery(sql, null);
	}

	public Cursor QueryStepDate()
	{
		// Returns the Time column of every step row, in no stated order.
		String sql = "select Time from "+Constant.TABLE_FITBANDSTEP;
		return database.rawQuery(sql, null);
	}

	public Cursor QueryStepInfoForDate(String Date)
	{
		// The argument gets a trailing %, so a date prefix matches every Time on that day.
		String sql = "select * from "+Constant.TABLE_FITBANDSTEP+" where Time like ?";
		String Args[] = {Date+ "%"};
		return database.rawQuery(sql,Args);
	}

	public Cursor QuerySumStepForDate(String Date)
	{
		// The Cursor holds one row with one column; SQL `sum` over no matching rows yields NULL,
		// not 0.
		String sql = "select sum(Step) from "+Constant.TABLE_FITBANDSTEP+" where Time like ?";
		String Args[] = {Date+ "%"};
		return database.rawQuery(sql,Args);
	}

	/**
	 * ADID is the match key and is left unchanged; the other six columns are overwritten.
	 */
	public void UpdateAdvert(int ADID, int ADLX, String KSSJ, String JSSJ, int XSQZ, String MID, String ACT) {
		try {
			ContentValues values = new ContentValues();
			values.put("ADLX", ADLX);
			values.put("KSSJ", KSSJ);
			values.put("JSSJ", JSSJ);
			values.put("XSQZ", XSQZ);
			values.put("MID", MID);
			values.put("ACT", ACT);
			String WHERE = "ADID=?";
			String Args[] = { String.valueOf(ADID) };
			database.update(Constant.TABLE_ADVERT, values, WHERE, Args);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts as an upsert: it checks for an existing row, then updates LoginTime or inserts a new
	 * row. With JLBID 0 the check covers the whole table, so any stored row sends it to the update
	 * branch for JLBID 0.
	 */
	public boolean UpdateCircleLogin(int JLBID, String LoginTime) {
		Cursor cur = GetCircleLogin(JLBID);
		int RowsAffected = 0;
		// The existence flag is taken before the Cursor is closed, because `getCount` cannot be
		// read after closing.
		boolean exists = cur != null && cur.getCount() > 0;
		if (cur != null) {
			cur.close();
		}
		if (exists) {
			ContentValues values = new ContentValues();
			String Where = "JLBID=?";
			String Args[] = { String.valueOf(JLBID) };
			values.put("LoginTime", "" + LoginTime);
			RowsAffected = database.update(Constant.TABLE_CIRCLELOGIN, values,
					Where, Args);
			if (RowsAffected <= 0) {
				return false;
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("JLBID", "" + JLBID);
			values.put("LoginTime", "" + LoginTime);

			if (database.insert(Constant.TABLE_CIRCLELOGIN, null, values) <= 0L) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Updates the conversation row for the given UID and then appends the chat rows, all inside
	 * one transaction; it returns true only if the update matched a row and each chat insert
	 * succeeded.
	 */
	public boolean UpdateConversation(HashMap<String, String> TZmap, List<HashMap<String, String>> TZlist) {
		int RowsAffected = 0;
		boolean CHAT_FLAG = true;
		long result = -1;
		database.beginTransaction();
		try {

			ContentValues values = new ContentValues();
			values.put("KHNC", "" + TZmap.get("KHNC"));
			values.put("KHXB", "" + TZmap.get("KHXB"));
			values.put("PHOTO", "" + TZmap.get("PHOTO"));
			// Empty or missing ZHSJ and ZHNR leave the stored values as they are, so a partial map
			// does not blank out the last message.
			if (!TextUtils.isEmpty(TZmap.get("ZHSJ")))
			{
				values.put("ZHSJ", "" + TZmap.get("ZHSJ"));
			}
			if (!TextUtils.isEmpty(TZmap.get("ZHNR")))
			{
				values.put("ZHNR", "" + TZmap.get("ZHNR"));
			}
			if (!TextUtils.isEmpty(TZmap.get("WDSL"))) {

				// A WDSL of 0 is skipped so the stored unread count is kept. Non-numeric text
				// throws NumberFormatException, which the catch turns into a rollback and a false
				// result.
				if (Integer.parseInt(TZmap.get("WDSL"))!=0)
				{
					values.put("WDSL", "" + TZmap.get("WDSL"));
				}
			}
			String Where = "UID=?";
			String[] Args = { TZmap.get("UID") };
			RowsAffected = database.update(Constant.TABLE_CONVERSATION,
					values, Where, Args);
			// When no row has this UID, CHAT_FLAG becomes false and the loop below inserts
			// nothing.
			if (RowsAffected > 0) {
				CHAT_FLAG = true;
			} else {
				CHAT_FLAG = false;
			}

			for (int i = 0; i < TZlist.size(); i++) {

				values = new ContentValues();
				values.put("UID", "" + TZlist.get(i).get("UID"));
				values.put("MSGID", "" + TZlist.get(i).get("MSGID"));
				values.put("SFBZ", "" + TZlist.get(i).get("SFBZ"));
				values.put("TZLX", "" + TZlist.get(i).get("TZLX"));
				values.put("TZNR", "" + TZlist.get(i).get("TZNR"));
				values.put("TZCS", "" + TZlist.get(i).get("TZCS"));
				values.put("TZSJ", "" + TZlist.get(i).get("TZSJ"));
				if (CHAT_FLAG) {
					result = database.insert(Constant.TABLE_CHAT, null, values);
					if (result > 0) {
						CHAT_FLAG = true;
					} else {
						CHAT_FLAG = false;
					}
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			CHAT_FLAG = false;
		} finally {
			database.endTransaction();
		}
		return CHAT_FLAG;

	}

	/**
	 * Rows are keyed by ZTLX and KSRQ together; only JSRQ, ZTCS and MID change. Returns false when
	 * no row matched or an exception occurred.
	 */
	public boolean UpdateTheme(int ZTLX, String KSRQ, String JSRQ, String ZTCS, String mid) {
		ContentValues values = new ContentValues();
		values.put("JSRQ", "" + JSRQ);
		values.put("ZTCS", "" + ZTCS);
		values.put("MID", "" + mid);
		String WHERE = "ZTLX=? AND KSRQ=?";
		String Args[] = { String.valueOf(ZTLX), KSRQ };
		int RowsAffected = 0;
		try {
			RowsAffected = database.update(Constant.TABLE_THEME, values, WHERE, Args);
			if (RowsAffected > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Overwrites every column of the workout with the given ID. The update is not wrapped in try,
	 * so a SQLException reaches the caller.
	 */
	public boolean UpdateWorkout(int ID, long startTime, long endTime, long duration, int distance, int maxPace,
			int minPace, int cumulatitveHeight, double calorie, String position) {
		String WHERE = "ID=?";
		int RowsAffected = 0;
		ContentValues values = new ContentValues();
		String Args[] = { String.valueOf(ID) };
		values.put("startTime", startTime);
		values.put("endTime", endTime);
		values.put("duration", duration);
		values.put("distance", distance);
		values.put("maxPace", maxPace);
		values.put("minPace", minPace);
		values.put("position", position);
		values.put("cumulatitveHeight", cumulatitveHeight);
		values.put("calorie", calorie);
		RowsAffected = database.update(Constant.TABLE_WORKOUT, values, WHERE, Args);
		if (RowsAffected > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Changes only `position`; true means at least one row matched the ID.
	 */
	public boolean UpdateWorkoutAddress(int ID, String position) {
		String WHERE = "ID=?";
		int RowsAffected = 0;
		ContentValues values = new ContentValues();
		String Args[] = { String.valueOf(ID) };
		values.put("position", position);
		RowsAffected = database.update(Constant.TABLE_WORKOUT, values, WHERE, Args);
		if (RowsAffected > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 创建模块
	 *
	 * @param gNID　模块ID
	 * @param gNFL　　分类
	 * @param gNMC　　名字
	 * @param gNMS　　描述
	 * @param iCON　　模块图标
	 * @param yLTP　　未启用时图标
	 * @param gNCS　　传入参数
	 * @param gXCS　　点击更新参数
	 * @param mRXS　　0-常用；1-会员
	 */
	public boolean addModule(String gNID, String gNFL,String gKEY, String gNMC, String gNMS, String iCON, String yLTP,
			String gNCS, String gXCS, int mRXS, int xYYZ, int sort) {
		// GNID is stored with the row and is the key `updateModule`, `deleteModule` and
		// `selectOneModule` match against.
		ContentValues values = new ContentValues();
		values.put("GNID", gNID);
		values.put("GNFL", gNFL);
		values.put("GKEY",gKEY);
		values.put("GNMC", gNMC);
		values.put("GNMS", gNMS);
		values.put("ICON", iCON);
		values.put("YLTP", yLTP);
		values.put("GNCS", gNCS);
		values.put("GXCS", gXCS);
		values.put("MRXS", mRXS);
		values.put("XYYZ", xYYZ);
		values.put("SORT", sort);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_MODULE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 更改会话最后内容
	 */
	public void chgZHNR(String uid, String ZHNR, String ZHSJ) {
		// Sets only the last message time and text of the conversation; unread count and profile
		// columns are untouched.
		ContentValues values = new ContentValues();
		values.put("ZHSJ", "" + ZHSJ);
		values.put("ZHNR", "" + ZHNR);
		String WHERE = "UID=?";
		String Args[] = { uid };
		database.update(Constant.TABLE_CONVERSATION, values, WHERE, Args);
	}

	/**
	 * 清理可编辑模块
	 *
	 * @param bl
	 *            - 清理范围：true 清空全部；false 保留会员模块
	 */
	public void clearModule(boolean bl) {
		// With `bl` true the null selection deletes every module row; with false only rows where
		// MRXS is 0 are removed, so rows with any other MRXS value stay.
		try {
			String where = null;
			String Args[] = null;
			if (!bl) {
				where = "MRXS=? ";
				Args = new String[] { "0" };
			}
			database.delete(Constant.TABLE_MODULE, where, Args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		// After this call every data method fails until `open` is called again.
		database.close();
	}

	/**
	 * 删除用户设置中身份标识表中所有数据
	 *
	 * @return true--操作成功:false--操作失败
	 */
	public boolean deleteCJSSCFInfos() {
		// Only SQLException is caught; any other runtime exception propagates to the caller.
		try {
			database.delete(Constant.TABLE_CJSSCF, null, null);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * 删除身份通过身份ID
	 */
	public boolean deleteCJSSCFSSIDS(int ssid) {
		// Removes every identity row with the given SSID; true even when none matched.
		String Where = "SSID=?";
		String Args[] = { String.valueOf(ssid) };
		try {
			database.delete(Constant.TABLE_CJSSCF, Where, Args);
		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * 根据UID和msgId删除聊天
	 *
	 * @param UID
	 *            UID
	 * @param msgId
	 *            消息id
	 * @return true:成功
	 */
	public boolean deleteChat(String UID, int msgId) {
		// Removes the chat rows that match both UID and message ID; the conversation row stays.
		String where = "UID=? AND MSGID=?";
		String Args[] = { UID, String.valueOf(msgId) };
		try {
			database.delete(Constant.TABLE_CHAT, where, Args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除会话
	 */
	public boolean deleteConversation(String UID) {
		// Chat rows are deleted first and the conversation row second in one transaction, so a
		// failure rolls both back.
		database.beginTransaction();
		String where = null;
		String Args[] = null;
		// A null UID leaves the selection null, which deletes every row from both the chat and
		// conversation tables.
		if (UID != null) {
			where = " UID=? ";
			Args = new String[] { UID };
		}
		try {
			database.delete(Constant.TABLE_CHAT, where, Args);
			database.delete(Constant.TABLE_CONVERSATION, where, Args);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			database.endTransaction();
		}
		return true;
	}

	/**
	 * Removes every device in the given category; only SQLException is turned into false.
	 */
	public boolean deleteDeviceByCateGory(String cateGory) {
		String Where = "category=?";
		String Agrs[] = { cateGory };
		try {
			database.delete(Constant.TABLE_DEVICE, Where, Agrs);

		} catch (SQLException e) {
			return false;
		}
		return true;
	}

	/**
	 * 删除模块
	 */
	public boolean deleteModule(String gNID) {
		// Removes the module whose GNID matches; true even when nothing matched.
		String where = "GNID = ?";
		String Args[] = { gNID };
		try {
			database.delete(Constant.TABLE_MODULE, where, Args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除WayPoint数据
	 */
	public boolean deleteWayPoint(int workOutId) {
		// Deletes only the waypoints of the given workout; the workout row itself is removed
		// separately by `deleteWorkout`.
		String Args[] = { String.valueOf(workOutId) };
		String WHERE = "workoutid=?";
		try {
			database.delete(Constant.TABLE_WAYPOINT, WHERE, Args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 删除工作
	 */
	public boolean deleteWorkout(int ID) {
		String Args[] = { String.valueOf(ID) };
		// Uses lower-case `id`, which SQLite matches to the `ID` column because column names are
		// case-insensitive.
		String WHERE = "id=?";
		try {
			database.delete(Constant.TABLE_WORKOUT, WHERE, Args);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Builds the DROP statement but does not run it; the caller must pass the string to `execSQL`.
	 */
	public String dropWayPoint() {
		StringBuffer sb = new StringBuffer();
		sb.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_WAYPOINT);
		return sb.toString();
	}

	public String dropWorkOut() {
		StringBuffer sb = new StringBuffer();
		sb.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_WORKOUT);
		return sb.toString();
	}

	public boolean existContact(String Name, String PhoneCode) {
		Cursor cur = null;
		String WHERE = "Name=? AND PhoneCode=?";
		// `String.valueOf` turns a null argument into the text "null", which then becomes the
		// bound value.
		String Args[] = { String.valueOf(Name), String.valueOf(PhoneCode) };
		try {
			cur = database.query(Constant.TABLE_CONTACTS, null, WHERE, Args,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 手机号是否存在
		boolean isExist = false;
		// True when at least one row matches both name and phone code.
		if (cur != null && cur.getCount() > 0) {
			isExist = true;
		}
		// 关闭游标
		if (cur != null) {
			cur.close();
		}
		return isExist;
	}

	public Cursor getAdvert(int adType) {
		// The current time is formatted as yyyy-MM-dd HH:mm:ss because that zero-padded,
		// fixed-width text sorts in the same order as time, so text comparison against KSSJ and
		// JSSJ works only if those are stored in the same format.
		Calendar calendar = Calendar.getInstance();
		Date date = calendar.getTime();
		String crtDate = SFDateUtil.getStringByFormat(date,
				"yyyy-MM-dd HH:mm:ss");
		StringBuilder Where = new StringBuilder();
		// Keeps adverts whose window includes now: the start is inclusive and the end exclusive.
		// XSQZ DESC puts the highest weight first.
		Where.append("ADLX=" + adType).append(" AND KSSJ <= '")
				.append(crtDate).append("' AND JSSJ > '").append(crtDate)
				.append("'");
		Cursor cur = null;
		try {
			cur = database.query(Constant.TABLE_ADVERT, null, Where.toString(),
					null, null, null, "XSQZ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Newest workout first, since autoincrement IDs grow with each insert.
	 */
	public Cursor getAllWorkouts() {
		String sql = "SELECT * FROM " + Constant.TABLE_WORKOUT + " order by id desc";
		return database.rawQuery(sql, null);
	}

	public Cursor getChat(String UID, int page, int CHAT_LOAD_COUNT) {
		String LIMIT = "";
		String WHERE = "UID=?";
		String Args[] = { String.valueOf(UID) };
		Cursor cur = null;
		// SQLite reads "a,b" as OFFSET a and LIMIT b, so `page` is a row offset, not a page
		// number. For example, page 20 with count 10 returns the 21st to 30th rows by descending
		// MSGID.
		LIMIT = page + "," + CHAT_LOAD_COUNT;
		try {
			// A count of 0 means no limit, so every chat row for the UID is returned.
			if (CHAT_LOAD_COUNT != 0) {
				cur = database.query(Constant.TABLE_CHAT, null, WHERE, Args,
						null, null, " MSGID DESC", LIMIT);
			} else {
				cur = database.query(Constant.TABLE_CHAT, null, WHERE, Args,
						null, null, " MSGID DESC");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	public Cursor getChatCount(String UID) {
		// The Cursor has one row and one column holding the number of chat rows for the UID.
		String sql = "SELECT COUNT(*) FROM " + Constant.TABLE_CHAT + " WHERE UID=?";
		return database.rawQuery(sql, new String[] { UID });
	}

	public Cursor getConversation() {
		Cursor cur = null;
		try {
			// All conversations, ordered by ZHSJ as text in descending order.
			cur = database.query(Constant.TABLE_CONVERSATION, null, null, null,
					null, null, "ZHSJ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	public Cursor getOneConversation(String uid) {
		String WHERE = "UID = ?";
		String Args[] = { String.valueOf(uid) };
		Cursor cur = null;
		try {
			// The Cursor is empty when no conversation has the UID, and null if the query threw.
			cur = database.query(Constant.TABLE_CONVERSATION, null, WHERE,
					Args, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * Exposes the shared database, which is null before `open` and becomes unusable after `close`.
	 */
	public SQLiteDatabase getSqliteDatabase() {
		return database;
	}

	public Cursor getTheme(int ZTLX, String KSRQ) {
		Cursor cur = null;
		Calendar calendar = Calendar.getInstance();
		StringBuilder Where = new StringBuilder();
		String Args[] = null;
		Where.append("ZTLX=" + ZTLX);
		// An empty or null KSRQ drops the start-date filter and returns every theme of the type,
		// latest KSRQ first.
		if (!TextUtils.isEmpty(KSRQ)) {
			Where.append(" AND KSRQ=?");
			Args = new String[] { KSRQ };
		}
		try {
			cur = database.query(Constant.TABLE_THEME, null, Where.toString(), Args, null, null, "KSRQ DESC");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	public Cursor getWayPoints(int workOutId) {

		Cursor c = null;

		// An ID of 0 returns the waypoints of every workout.
		if (workOutId == 0) {
			String sql = "SELECT * FROM " + Constant.TABLE_WAYPOINT;
			c = database.rawQuery(sql, null);
		} else {
			String sql = "SELECT * FROM " + Constant.TABLE_WAYPOINT + " WHERE workoutid=?";
			c = database.rawQuery(sql, new String[] { String.valueOf(workOutId) });
		}

		return c;
	}

	public Cursor getWorkout(int ID) {
		Cursor c = null;
		// An ID of 0 returns the workout with the highest ID, which is the most recently inserted.
		if (ID == 0) {
			String sql = "SELECT * FROM " + Constant.TABLE_WORKOUT + " order by id desc limit 1";
			c = database.rawQuery(sql, null);
		} else {
			String sql = "SELECT * FROM " + Constant.TABLE_WORKOUT + " WHERE id=?";
			c = database.rawQuery(sql, new String[] { String.valueOf(ID) });
		}
		return c;
	}

	/**
	 * 存储身份设置Information
	 *
	 * @param SSID
	 *            身份ID
	 * @param SSMC
	 *            身份名称
	 * @param RLXS
	 *            认领形式
	 * @param MID
	 *            AppKey
	 * @param SLDW
	 *            设立单位
	 * @return long id
	 */
	public long insertCJSSCFInfo(int SSID, String SSMC, float RLXS, String MID, String SLDW) {
		// Returns the new row ID, or -1 when the insert fails.
		ContentValues values = new ContentValues();
		values.put("SSID", SSID);
		values.put("SSMC", SSMC);
		values.put("RLXS", RLXS);
		values.put("MID", MID);
		values.put("SLDW", SLDW);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_CJSSCF, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 存储设备数据库Information
	 *
	 * @param nickName
	 *            设备昵称
	 * @param standardName
	 *            标准名称
	 * @param Address
	 *            设备蓝牙地址
	 * @param picName
	 *            图片名称
	 * @param category
	 *            设备所属康复类别
	 * @return long id
	 */
	public long insertDeviceInfo(String nickName, String standardName, String Address, String picName, String category, String bindDate) {
		// Returns the new row ID, or -1 on failure; rows with the same address are not checked
		// for, so repeat calls store duplicates.
		ContentValues values = new ContentValues();
		values.put("nickName", nickName);
		values.put("standardName", standardName);
		values.put("Address", Address);
		values.put("picName", picName);
		values.put("category", category);
		values.put("bindDate", bindDate);
		long result = -1;
		try {
			result = database.insert(Constant.TABLE_DEVICE, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each call builds a new open-helper and replaces the shared database. `bool` true asks for a
	 * writable database; false asks for a readable one.
	 */
	public DataBaseHelper open(boolean bool) {
		dbHelper = new DataBaseOpenHelper(context);
		database = bool ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
		return this;
	}

	/**
	 * 查询用户设置中的身份标识
	 *
	 * @return 返回Cursor对象
	 */
	public Cursor queryCJSSCFInfo() {
		Cursor cur = null;
		try {
			// Returns every identity row in no stated order; `queryCJSSCFInfos` returns them by
			// descending ID.
			cur = database.query(Constant.TABLE_CJSSCF, null, null, null, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * 查询用户设置中的身份标识
	 *
	 * @return 返回Cursor对象
	 */
	public Cursor queryCJSSCFInfos() {
		Cursor cur = null;
		try {
			// The ORDER BY is written inside the selection because it follows the WHERE clause in
			// the built SQL, giving all rows with a positive ID, highest ID first.
			cur = database.query(Constant.TABLE_CJSSCF, null, "ID>0 order by ID desc",
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * 通过category查询设备
	 *
	 * @param category
	 *            设备康复类别
	 */
	public Cursor queryDeviceByCategory(String category) {
		Cursor cur = null;
		String Where = "category= ?";
		String Args[] = { String.valueOf(category) };
		try {
			// All devices in one category; the Cursor is null if the query threw.
			cur = database.query(Constant.TABLE_DEVICE, null, Where, Args,
					null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * 查询所有设备
	 *
	 * @return 返回Cursor对象
	 */
	public Cursor queryDeviceInfos() {
		Cursor cur = null;
		try {
			// All device rows in no stated order.
			cur = database.query(Constant.TABLE_DEVICE, null, null, null, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * 查询功能模块内容，按SORT排序
	 *
	 * @param bool
	 *            true-只查询GKEY为card的模块；false-查询GKEY不为card的模块
	 * @return Module
	 */
	public Cursor queryModule(boolean bool) {
		StringBuilder sb = new StringBuilder("select * from " + Constant.TABLE_MODULE);
		// The `!=` branch also skips rows whose GKEY is NULL, since a comparison with NULL is
		// never true in SQL.
		sb.append(bool ? " where GKEY = 'card'" : " where GKEY != 'card'").append(" ORDER BY SORT");
		return database.rawQuery(sb.toString(), null);
	}

	public void resetWDSL(String UID) {
		try {
			ContentValues values = new ContentValues();
			// Stores the text " 0", with a leading space, as the conversation's unread count.
			values.put("WDSL", " 0");
			String WHERE = "UID=?";
			String Args[] = { UID };
			database.update(Constant.TABLE_CONVERSATION, values, WHERE, Args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Cursor selectOneAdvert(int ADID) {
		Cursor cur = null;
		try {
			// The ID is written into the selection string; the Cursor is empty when no advert has
			// it.
			cur = database.query(Constant.TABLE_ADVERT, null, "ADID=" + ADID,
					null, null, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * 检查模块是否存在
	 *
	 * @param gNID　模块ID
	 * @return 一个模块
	 */
	public Cursor selectOneModule(String gNID) {
		String Where = "GNID=?";
		String Args[] = { gNID };
		Cursor cur = null;
		try {
			// The caller checks `getCount` to learn whether the module exists and must close the
			// Cursor.
			cur = database.query(Constant.TABLE_MODULE, null, Where, Args, null,
					null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}

	/**
	 * 更新模块内容
	 *
	 * @param gNID　模块ID
	 * @param gNFL　　分类
	 * @param gNMC　　名字
	 * @param gNMS　　描述
	 * @param iCON　　模块图标
	 * @param yLTP　　未启用时图标
	 * @param gNCS　　传入参数
	 * @param gXCS　　点击更新参数
	 * @param mRXS　　0-常用；1-会员
	 */
	public boolean updateModule(String gNID, String gNFL,String gKEY, String gNMC, String gNMS, String iCON,
			String yLTP, String gNCS, String gXCS, int mRXS, int xYYZ,int sort) {
		ContentValues values = new ContentValues();
		values.put("GNFL", gNFL);
		values.put("GKEY", gKEY);
		values.put("GNMC", gNMC);
		values.put("GNMS", gNMS);
		values.put("ICON", iCON);
		values.put("YLTP", yLTP);
		values.put("GNCS", gNCS);
		values.put("GXCS", gXCS);
		values.put("MRXS", mRXS);
		values.put("XYYZ", xYYZ);
		values.put("SORT", sort);
		String Where = "GNID=?";
		String Args[] = { gNID };
		int num = 0;
		try {
			// GNID selects the row and is not changed; true only when at least one row was
			// updated.
			num = database.update(Constant.TABLE_MODULE, values, Where, Args);
			if (num > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
