/*
 * Wraps the app's local store behind static calls: each method fetches a DataBaseHelper from the
 * Context, opens it, makes one or a few helper calls, and closes it again before returning. Read
 * methods copy each Cursor row into HashMaps with fixed string keys, or into DietSearchData and
 * DeviceDataInfo objects, and close the Cursor before the helper. Most readers return null when
 * the Cursor is null or empty, while queryModule, getContacts, getTheme, getChatCount and
 * QuerySumStepForDate return an empty list, an empty string or zero instead. The sync methods
 * first look for an existing row and then choose the helper's update or add call, and syncModule
 * reconciles a whole module list inside one transaction. No state is kept in this class between
 * calls.
 */
package cn.lanroren.anyhealthee.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.anyhealthee.model.DietSearchData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Has no fields and needs no instance; every method that uses the helper pairs dbh.open with
 * dbh.close on its normal return path, so callers never manage the connection themselves.
 */
public class DataHelper
{
	/**
	 * Write wrappers such as this one pass true to open, while readers mostly pass false; the
	 * helper's boolean result is returned unchanged.
	 */
	public static boolean AddFitbandActs(String FitbandId,String SyncTime,int Acts,Context context)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		rs = dbh.AddFitbandActs(FitbandId, SyncTime, Acts);
		dbh.close();
		return rs;
	}
	public static boolean AddFitbandHeartRates(String FitbandId,String SyncTime,int HeartRates,Context context)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		rs = dbh.AddFitbandHeartRates(FitbandId, SyncTime, HeartRates);
		dbh.close();
		return rs;
	}
	/**
	 * Same shape as the two adders above: one int reading stamped with FitbandId and SyncTime,
	 * with the helper's boolean returned as is.
	 */
	public static boolean AddFitbandStep(String FitbandId,String SyncTime,int StepNumber,Context context)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		rs = dbh.AddFitbandStep(FitbandId, SyncTime, StepNumber);
		dbh.close();
		return rs;
	}
	/**
	 * workoutid is the same int key that getWayPoints later queries by; distance, altitude and
	 * status are forwarded without checks.
	 */
	public static boolean AddWayPoint(Context ctx,int workoutid,double lat,double lon,long time,double distance,int altitude,int status)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.AddWayPoint(workoutid, lat,lon,time,distance,altitude,status);
		dbh.close();
		return rs;
	}
	/**
	 * The long id from the helper is returned without a check, while UpdateWorkout,
	 * UpdateWorkoutAddress, getWorkout, getWayPoints and deleteWorkout take an int, so callers
	 * narrow it themselves.
	 */
	public static long AddWorkout(Context ctx,long startTime,long endTime,long duration,int distance,int maxPace,int minPace,int cumulatitveHeight,double calorie,String position)
	{
		long id;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		id = dbh.AddWorkout(startTime,endTime,duration,distance,maxPace, minPace, cumulatitveHeight, calorie,position);
		dbh.close();
		return id;
	}

	/**
	 * The five Create wrappers return nothing, so success or failure of table creation is not
	 * visible from here.
	 */
	public static void CreateFitbandActsTable(Context ctx)
	{
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		dbh.CreateFitbandActsTable();
		dbh.close();
	}
	public static void CreateFitbandHeartRatesTable(Context ctx)
	{
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		dbh.CreateFitbandHeartRatesTable();
		dbh.close();
	}
	public static void CreateFitbandStepTable(Context ctx)
	{
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		dbh.CreateFitbandStepTable();
		dbh.close();
	}
	public static void CreateWayPointTable(Context ctx)
	{
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		dbh.CreateWayPoint();
		dbh.close();
	}
	public static void CreateWorkoutTable(Context ctx)
	{
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		dbh.CreateWorkout();
		dbh.close();
	}

	/**
	 * The date is passed straight to the helper; QueryStepDate yields the first ten characters of
	 * each stored time, which is the date form a caller can obtain from this class.
	 */
	public static boolean DeleteStepForDate(Context ctx,String date)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.DeleteStepForDate(date);
		dbh.close();
		return rs;
	}

	/**
	 * Builds a map from column 0, read as an int and turned into a decimal string, to the column 1
	 * string. Rows that share a key overwrite one another, so rows (3,"a") then (3,"b") leave
	 * {"3"="b"}.
	 */
	public static HashMap<String, String> GetCircleLogin(Context ctx,int lx)
	{
		HashMap<String, String> Logins = new HashMap<String,String>();

		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.GetCircleLogin(lx);
		// With no cursor or zero rows the method returns null, not an empty map, so callers must
		// test for null.
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				cursor.moveToPosition(i);

				Logins.put(String.valueOf(cursor.getInt(0)), cursor.getString(1));

			}
			cursor.close();
			dbh.close();
			return Logins;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return null;
		}
	}

	/**
	 * Splits the sleep activity rows into sessions using marker rows: column 1 is the flag and
	 * column 3 the value, both parsed from strings, so a non-numeric value there throws
	 * NumberFormatException. For rows with flag/value (0,0), (1,5), (2,7), (3,0) the result holds
	 * one list of two maps, Flag "1" with SleepActsValue "5" and Flag "2" with "7"; the marker
	 * rows themselves are never stored.
	 */
	public static List<List<HashMap<String, String>>> QuerySleepActs(Context ctx)
	{
		List<List<HashMap<String, String>>> SleepActs = new ArrayList<List<HashMap<String, String>>>();
		List<HashMap<String, String>> sleepacts = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.QuerySleepActs();
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				// Flag 0 with value 0 opens a new session list and skips the row.
				if (Integer.parseInt(cursor.getString(1)) == 0 && Integer.parseInt(cursor.getString(3)) == 0) {
					sleepacts = new ArrayList<HashMap<String, String>>();
					continue;
				} else if (Integer.parseInt(cursor.getString(1)) == 3 && Integer.parseInt(cursor.getString(3)) == 0) {
					SleepActs.add(sleepacts);
				} else {
					// Data rows before the first opening marker are dropped because no session
					// list exists yet.
					if (sleepacts != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Flag", cursor.getString(1));
						map.put("Time", cursor.getString(2));
						map.put("SleepActsValue", String.valueOf(cursor.getInt(3)));
						sleepacts.add(map);
					}
				}
			}
			cursor.close();
			dbh.close();
			return SleepActs;
		} else {
			if (cursor != null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/**
	 * Uses the same marker scheme as QuerySleepActs, flag 0 value 0 to open and flag 3 value 0 to
	 * close, and differs only in storing the reading under HeartRatesValue.
	 */
	public static List<List<HashMap<String, String>>> QuerySleepHeartRates(Context ctx)
	{
		List<List<HashMap<String, String>>> SleepHearts = new ArrayList<List<HashMap<String, String>>>();
		List<HashMap<String, String>> sleepacts = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.QuerySleepHeartRates();
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				if (Integer.parseInt(cursor.getString(1)) == 0 && Integer.parseInt(cursor.getString(3)) == 0) {
					sleepacts = new ArrayList<HashMap<String, String>>();
					continue;
				} else if (Integer.parseInt(cursor.getString(1)) == 3 && Integer.parseInt(cursor.getString(3)) == 0) {
					SleepHearts.add(sleepacts);
				} else {
					if (sleepacts != null) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("Flag", cursor.getString(1));
						map.put("Time", cursor.getString(2));
						map.put("HeartRatesValue", String.valueOf(cursor.getInt(3)));
						sleepacts.add(map);
					}
				}
			}
			cursor.close();
			dbh.close();
			return SleepHearts;
		} else {
			if (cursor != null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/**
	 * Returns column 0 of every row in cursor order, or null when nothing matches.
	 */
	public static List<String> QuerySleepWakeTime(Context ctx)
	{
		List<String> wakes = new ArrayList<String>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.QuerySleepWakeTime();
		if (cursor != null && cursor.getCount() > 0) {
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				wakes.add(cursor.getString(0));
			}
			cursor.close();
			dbh.close();
			return wakes;
		} else {
			if (cursor != null)
				cursor.close();
			dbh.close();
			return null;
		}
	}

	/**
	 * Reduces each stored time in column 0 to its first ten characters and keeps one entry per run
	 * of equal values. Only adjacent repeats collapse: prefixes A, A, B, A give [A, B, A], so the
	 * list is free of repeats only if the helper returns rows ordered by time. A value shorter
	 * than ten characters makes substring throw.
	 */
	public static List<String> QueryStepDate(Context ctx)
	{
		List<String> dates = new ArrayList<String>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.QueryStepDate();
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				cursor.moveToPosition(i);
				String date = cursor.getString(0).substring(0, 10);
				if(dates.size()>0)
				{
					// Compares only with the last added date, which is what makes this collapse
					// runs rather than build a set.
					if(!dates.get(dates.size()-1).equals(date))
					{
						dates.add(date);
					}
				}
				else
				{
					if(dates.size()==0)
					{
						dates.add(date);
					}
				}
			}
			cursor.close();
			dbh.close();
			return dates;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/**
	 * Column 0 is not read; each row becomes a map of Flag and Time strings plus Step, read as an
	 * int and turned back into a string.
	 */
	public static List<HashMap<String, String>> QueryStepInfoForDate(String date,Context ctx)
	{
		List<HashMap<String, String>> info = new ArrayList<HashMap<String, String>>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.QueryStepInfoForDate(date);
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				HashMap<String, String> data = new HashMap<String, String>();
				cursor.moveToPosition(i);
				data.put("Flag", cursor.getString(1));
				data.put("Time", cursor.getString(2));
				data.put("Step", String.valueOf(cursor.getInt(3)));
				info.add(data);
			}
			cursor.close();
			dbh.close();
			return info;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/**
	 * Every row is visited but each one overwrites step, so only the last row's first column is
	 * returned: rows 120 then 340 give 340. An empty result returns 0, which callers cannot tell
	 * apart from a stored zero.
	 */
	public static int QuerySumStepForDate(String date,Context ctx)
	{
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.QuerySumStepForDate(date);

		if(cursor!=null&&cursor.getCount()>0)
		{
			int step = 0;
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				cursor.moveToPosition(i);
				step = cursor.getInt(0);
			}
			cursor.close();
			dbh.close();
			return step;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return 0;
		}
	}

	/**
	 * The primitive result is boxed into Boolean, so the returned value is never null.
	 */
	public static Boolean UpdateCircleLogin(Context ctx,int lx,String loginTime)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.UpdateCircleLogin(lx,loginTime);

		dbh.close();
		return rs;
	}
	/**
	 * All workout fields are rewritten for the given id in the same argument order AddWorkout
	 * uses; position is passed as given.
	 */
	public static boolean UpdateWorkout(Context ctx,int id,long startTime,long endTime,long duration,int distance,int maxPace,int minPace,int cumulatitveHeight,double calorie,String position)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.UpdateWorkout(id,startTime,endTime,duration,distance,maxPace, minPace, cumulatitveHeight, calorie,position);
		dbh.close();
		return rs;
	}
	public static boolean UpdateWorkoutAddress(Context ctx,int id,String address)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.UpdateWorkoutAddress(id,address);
		dbh.close();
		return rs;
	}

	/**
	 * Reads twelve fixed keys from data, the same keys queryModule emits, so a map from
	 * queryModule can be passed back here. MRXS, XYYZ and SORT go through Integer.parseInt, so a
	 * missing or non-numeric value throws NumberFormatException before the helper is called.
	 */
	public static boolean addModule(Context context,HashMap<String, String> data)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		rs = dbh.addModule(data.get("GNID"), data.get("GNFL"), data.get("GKEY"), data.get("GNMC"), data.get("GNMS"), data.get("ICON"), data.get("YLTP"), data.get("GNCS"), data.get("GXCS"), Integer.parseInt(data.get("MRXS")), Integer.parseInt(data.get("XYYZ")),Integer.parseInt(data.get("SORT")));
		dbh.close();
		return rs;
	}
	/**
	 * 清空模块信息
	 * @param context
	 */
	public static void clearModule(Context context,boolean isInfo)
	{
		// isInfo is forwarded untouched, as in queryModule and syncModule, which pass the same
		// flag to the helper's module calls.
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		dbh.clearModule(isInfo);
		dbh.close();
	}
	/**
	 * 删除全部CJSSCF记录
	 * @param context
	 * @return
	 */
	public static boolean deleteCJSSCFInfo(Context context)
	{
		boolean isOk = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		isOk = dbh.deleteCJSSCFInfos();
		dbh.close();
		return isOk;
	}
	/**
	 * 按CPID删除CJSSCF记录
	 * @param context
	 * @param CPID
	 * @return
	 */
	public static boolean deleteCJSSCFSSID(Context context,int CPID)
	{
		boolean isOk = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		// CPID matches the CPID field that queryCJSSCFInfos fills from column 1.
		isOk = dbh.deleteCJSSCFSSIDS(CPID);
		dbh.close();
		return isOk;
	}
	/**
	 * 删除消息
	 * @param context
	 * @param sfbz 身份标识
	 * @param msgid 消息id
	 * @return
	 */
	public static boolean deleteChat(Context context,String sfbz,int msgid)
	{
		// After a successful delete the conversation summary is refreshed: one message is read
		// from index 0 of sfbz's chat, and its text (column 4, TZNR in getChat) and time (column
		// 6, TZSJ) are written through chgZHNR. If the delete fails nothing else is touched.
		boolean isOk=false;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(true);
		isOk=dbh.deleteChat(sfbz, msgid);
		if(isOk)
		{
			// Index 0 with count 1 asks the helper for a single message; which one it is depends
			// on the helper's ordering.
			Cursor cursor=dbh.getChat(sfbz, 0, 1);
			if(cursor!=null&&cursor.getCount()>0)
			{
				if(cursor.moveToFirst())
				{
					String zhnr=cursor.getString(4);
					String zhsj=cursor.getString(6);
					dbh.chgZHNR(sfbz, zhnr, zhsj);
				}
				cursor.close();
			}
			else
			{
				if(cursor!=null)
				{
					cursor.close();
				}
			}
		}
		dbh.close();
		return isOk;
	}
	/**
	 * 删除会话
	 * @param context
	 * @param sfbz 身份标识
	 * @return
	 */
	public static boolean deleteConversation(Context context,String sfbz)
	{
		boolean isOk=false;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(true);
		isOk=dbh.deleteConversation(sfbz);
		dbh.close();
		return isOk;
	}
	/**
	 * 根据类别删除数据
	 * @param context
	 * @param category 类别
	 * @return
	 */
	public static boolean deleteDeviceByCateGory(Context context,String category)
	{
		boolean isOk = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		isOk = dbh.deleteDeviceByCateGory(category);
		dbh.close();
		return isOk;
	}
	public static boolean deleteWayPoint(Context ctx,int id)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.deleteWayPoint(id);
		dbh.close();
		return rs;
	}

	public static boolean deleteWorkout(Context ctx,int id)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(true);
		rs = dbh.deleteWorkout(id);
		dbh.close();
		return rs;
	}
	/**
	 * Only the first row is used, and only its columns 5 and 6, as ACT and MID; further rows for
	 * the same adlx are ignored. Returns null when no advert matches.
	 */
	public static HashMap<String, String> getAdvert(Context context,int adlx)
	{
		HashMap<String, String> data = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.getAdvert(adlx);
		if(cursor!=null&&cursor.getCount()>0)
		{
			data = new HashMap<String, String>();
			if(cursor.getCount()>0)
			{
				cursor.moveToPosition(0);
				data.put("ACT", cursor.getString(5));
				data.put("MID", cursor.getString(6));
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
				cursor.close();
		}
		dbh.close();
		return data;
	}
	/**
	 * Columns come back in a different order from AddWorkout's parameters: id, startTime, endTime,
	 * cumulatitveHeight, calorie, maxPace, minPace, duration, position, distance. Every value is
	 * stored as a string, and a null position becomes the text "null" through String.valueOf.
	 * Returns null, not an empty list, when there are no workouts.
	 */
	public static List<HashMap<String, String>> getAllWorkouts(Context ctx)
	{
		List<HashMap<String, String>> lst = new ArrayList<HashMap<String,String>>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.getAllWorkouts();
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				HashMap<String, String> data = new HashMap<String, String>();
				cursor.moveToPosition(i);
				data.put("id", String.valueOf(cursor.getInt(0)));
				data.put("startTime", String.valueOf(cursor.getLong(1)));
				data.put("endTime", String.valueOf(cursor.getLong(2)));
				data.put("cumulatitveHeight", String.valueOf(cursor.getInt(3)));
				data.put("calorie", String.valueOf(cursor.getDouble(4)));
				data.put("maxPace", String.valueOf(cursor.getInt(5)));
				data.put("minPace", String.valueOf(cursor.getInt(6)));
				data.put("duration", String.valueOf(cursor.getInt(7)));
				data.put("position", String.valueOf(cursor.getString(8)));
				data.put("distance", String.valueOf(cursor.getInt(9)));
				lst.add(data);
			}
			cursor.close();
			dbh.close();
			return lst;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/**
	 * 获取消息
	 * @param context
	 * @param sfbz 身份标识
	 * @param StartIndex 起始位置
	 * @param Count 數據數量
	 * @return
	 */
	public static List<HashMap<String, String>> getChat(Context context,String sfbz,int StartIndex,int Count)
	{
		// A fresh cursor starts before the first row, so the moveToNext loop visits every row the
		// helper returns for StartIndex and Count, which deleteChat calls with 0 and 1. Returns
		// null when nothing comes back.
		List<HashMap<String, String>> Chats=null;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor=dbh.getChat(sfbz, StartIndex,Count);
		if(cursor!=null&&cursor.getCount()>0)
		{
			Chats=new ArrayList<HashMap<String,String>>();
			while(cursor.moveToNext())
			{
				HashMap<String, String> Chat=new HashMap<String, String>();
				Chat.put("UID", cursor.getString(0));
				Chat.put("MSGID", String.valueOf(cursor.getInt(1)));
				Chat.put("SFBZ", cursor.getString(2));
				Chat.put("TZLX", String.valueOf(cursor.getInt(3)));
				Chat.put("TZNR", cursor.getString(4));
				Chat.put("TZCS", cursor.getString(5));
				Chat.put("TZSJ", cursor.getString(6));
				Chats.add(Chat);
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}
		dbh.close();
		return Chats;
	}
	/**
	 * 获取消息数量
	 * @param context
	 * @param sfbz
	 * @return
	 */
	public static int getChatCount(Context context, String sfbz) {

		// Reads the first column of the first row as the count; a missing cursor or zero rows give
		// 0.
		int Count = 0;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.getChatCount(sfbz);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Count = cursor.getInt(0);
			}
			cursor.close();
		} else {
			if (cursor != null) {
				cursor.close();
			}
		}
		dbh.close();
		return Count;
	}
/**
 * 获取通讯录
 * @param context
 * @return
 */
	public static List<HashMap<String, String>> getContacts(Context context) {
		// Reads the platform contacts through DataProvider instead of DataBaseHelper, so no open
		// or close is needed. Columns are looked up by the Phone.DISPLAY_NAME and Phone.NUMBER
		// names, and the result is an empty list, never null, when nothing is found.
		List<HashMap<String, String>> Contacts = new ArrayList<HashMap<String, String>>();
		Cursor cursor = DataProvider.getContacts(context);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				HashMap<String, String> Contact = new HashMap<String, String>();
				Contact.put("LXXM",
						cursor.getString(cursor
								.getColumnIndex(Phone.DISPLAY_NAME)));
				Contact.put("LXSJ",
						cursor.getString(cursor.getColumnIndex(Phone.NUMBER)));
				Contacts.add(Contact);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return Contacts;
	}
/**
 * 获取会话
 * @param context
 * @return
 */
	public static List<HashMap<String, String>> getConversation(Context context)
	{

		// Each conversation row becomes a map of UID, KHNC, KHXB, PHOTO, ZHSJ, ZHNR and WDSL, the
		// last read as an int and turned into a string. Returns null when there are none.
		List<HashMap<String, String>> Conversations=null;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor =dbh.getConversation();
		if(cursor!=null&&cursor.getCount()>0)
		{
			Conversations=new ArrayList<HashMap<String,String>>();
			while(cursor.moveToNext())
			{
				HashMap<String, String> Conversation=new HashMap<String, String>();
				Conversation.put("UID", cursor.getString(0));
				Conversation.put("KHNC", cursor.getString(1));
				Conversation.put("KHXB", cursor.getString(2));
				Conversation.put("PHOTO", cursor.getString(3));
				Conversation.put("ZHSJ", cursor.getString(4));
				Conversation.put("ZHNR", cursor.getString(5));
				Conversation.put("WDSL", String.valueOf(cursor.getInt(6)));
				Conversations.add(Conversation);
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}

		dbh.close();
		return Conversations;
	}
	/**
	 * 获取一个会话
	 * @param context
	 * @param sfbz
	 * @return
	 */
	public static HashMap<String, String> getOneConversation(Context context,String sfbz)
	{

		// Builds a fresh map for each row, so with several matching rows the last one wins.
		// synConversation treats a null result as no stored conversation for that sfbz.
		HashMap<String, String> Conversations=null;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor =dbh.getOneConversation(sfbz);
		if(cursor!=null&&cursor.getCount()>0)
		{
			while(cursor.moveToNext())
			{
				Conversations=new HashMap<String, String>();
				Conversations.put("UID", cursor.getString(0));
				Conversations.put("KHNC", cursor.getString(1));
				Conversations.put("KHXB", cursor.getString(2));
				Conversations.put("PHOTO", cursor.getString(3));
				Conversations.put("ZHSJ", cursor.getString(4));
				Conversations.put("ZHNR", cursor.getString(5));
				Conversations.put("WDSL", String.valueOf(cursor.getInt(6)));

			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}

		dbh.close();
		return Conversations;
	}
	/**
	 * Scans all conversations and returns the first whose UID contains "sa" anywhere, not only as
	 * a prefix, then stops. Returns null when no UID matches or there are no conversations.
	 */
	public static HashMap<String, String> getSystemConversation(Context context)
	{

		HashMap<String, String> Conversations=null;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor =dbh.getConversation();
		if(cursor!=null&&cursor.getCount()>0)
		{
			while(cursor.moveToNext())
			{
				if(cursor.getString(0).indexOf("sa")!=-1)
				{
					Conversations=new HashMap<String, String>();
					Conversations.put("UID", cursor.getString(0));
					Conversations.put("KHNC", cursor.getString(1));
					Conversations.put("KHXB", cursor.getString(2));
					Conversations.put("PHOTO", cursor.getString(3));
					Conversations.put("ZHSJ", cursor.getString(4));
					Conversations.put("ZHNR", cursor.getString(5));
					Conversations.put("WDSL", String.valueOf(cursor.getInt(6)));
					break;
				}
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
			{
				cursor.close();
			}
		}

		dbh.close();
		return Conversations;
	}
	/**
	 * Passes an empty second argument to the helper, then walks the rows in order and returns
	 * column 4 of the first one whose column 1 start and column 2 end enclose the current time,
	 * both ends inclusive. Rows whose times fail to parse are skipped after the stack trace is
	 * printed. Returns an empty string when no row is current.
	 */
	public static String getTheme(Context context,int ZTLX)
	{
		String theme = "";
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.getTheme(ZTLX,"");
		if(cursor!=null&&cursor.getCount()>0)
		{
			Calendar c = Calendar.getInstance();
			Date now = c.getTime();
			if(cursor.getCount()>0)
			{
				cursor.moveToPosition(0);
				// The single m pattern still accepts two-digit minutes, so start and end strings
				// ending in 00:00:00 and 23:59:59, as syncTheme writes them, parse.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:m:ss");
				for(int i = 0;i<cursor.getCount();i++)
				{
					cursor.moveToPosition(i);
					try {
						Date kssj = sdf.parse(cursor.getString(1));
						Date jssj = sdf.parse(cursor.getString(2));
						if(now.compareTo(kssj)>=0&&now.compareTo(jssj)<=0)
						{
							theme = cursor.getString(4);
							break;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
				cursor.close();
		}
		dbh.close();
		return theme;
	}

	/**
	 * Only columns 2 and 3 are read, as latitude and longitude strings, in the order the helper
	 * returns them. Returns null rather than an empty list when the workout has no points.
	 */
	public static List<HashMap<String, String>> getWayPoints(int workoutid,Context ctx)
	{
		List<HashMap<String, String>> lst = new ArrayList<HashMap<String,String>>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.getWayPoints(workoutid);
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				HashMap<String, String> data = new HashMap<String, String>();
				cursor.moveToPosition(i);
				data.put("latitude", String.valueOf(cursor.getDouble(2)));
				data.put("longitude", String.valueOf(cursor.getDouble(3)));
				lst.add(data);
			}
			cursor.close();
			dbh.close();
			return lst;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/**
	 * Uses the same column layout as getAllWorkouts but writes every row into one map, so if more
	 * than one row matched, the last row's values remain. Returns null when the id is not found.
	 */
	public static HashMap<String, String> getWorkout(int id,Context ctx)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(ctx);
		dbh.open(false);
		Cursor cursor = dbh.getWorkout(id);
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			for(int i = 0;i<count;i++)
			{
				cursor.moveToPosition(i);
				data.put("id", String.valueOf(cursor.getInt(0)));
				data.put("startTime", String.valueOf(cursor.getLong(1)));
				data.put("endTime", String.valueOf(cursor.getLong(2)));
				data.put("cumulatitveHeight", String.valueOf(cursor.getInt(3)));
				data.put("calorie", String.valueOf(cursor.getDouble(4)));
				data.put("maxPace", String.valueOf(cursor.getInt(5)));
				data.put("minPace", String.valueOf(cursor.getInt(6)));
				data.put("duration", String.valueOf(cursor.getInt(7)));
				data.put("position", String.valueOf(cursor.getString(8)));
				data.put("distance", String.valueOf(cursor.getInt(9)));
			}
			cursor.close();
			dbh.close();
			return data;
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.close();
			return null;
		}
	}
	/***
	 * 查询模块
	 * @param context
	 * @param gnid 模块编码
	 * @return true表示恰有一条此模块记录，否则为false
	 */
	public static boolean hasOneModule(Context context,String gnid)
	{
		boolean rs = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		Cursor cursor = dbh.selectOneModule(gnid);
		if(cursor!=null&&cursor.getCount()>0)
		{
			// True only when exactly one row matches gnid. Zero rows or several rows give false.
			if(cursor.getCount()==1)
			{
				rs = true;
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
				cursor.close();
		}
		dbh.close();
		return rs;
	}
	/**
	 * 插入CJSSCF记录
	 * @param context
	 * @param CPID
	 * @param CPMC
	 * @param DWRL
	 * @param CPTP
	 * @param SLDW_Text
	 * @return
	 */
	public static boolean insertCJSSCFInfo(Context context,int CPID,String CPMC,float DWRL,String CPTP,String SLDW_Text)
	{
		// Treats -1 from the helper as failure and any other returned id as success.
		boolean isOk = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		long CJSSCFId = dbh.insertCJSSCFInfo(CPID, CPMC, DWRL, CPTP, SLDW_Text);
		isOk = CJSSCFId!=-1 ? true:false;
		dbh.close();
		return isOk;
	}
	/**
	 * 插入设备信息
	 * @param context
	 * @param mName
	 * @param mSName
	 * @param mAddress
	 * @param mPicName
	 * @param mCategory
	 * @param mDate
	 * @return
	 */
	public static boolean insertDeviceInfo(Context context,String mName,String mSName,String mAddress,String mPicName,String mCategory,String mDate)
	{
		// Applies the same -1 rule as insertCJSSCFInfo. The fields queryDeviceInfos fills from
		// columns 0 to 5 are nickName, standardName, Address, picName, category and bindDate, in
		// the same order as these parameters.
		boolean isOk = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		long deviceId = dbh.insertDeviceInfo(mName, mSName, mAddress, mPicName, mCategory, mDate);
		isOk = deviceId!=-1 ? true:false;
		dbh.close();
		return isOk;
	}
	/**
	 * 查询数据
	 * @param context
	 * @return
	 */
	public static boolean queryCJSSCFData(Context context)
	{
		// Only checks for presence: true when the helper returns at least one row, without reading
		// any column.
		boolean isOk = false;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.queryCJSSCFInfo();
		if(cursor!=null&&cursor.getCount()>0)
		{
			isOk = true;
			cursor.close();
			dbh.close();
		}
		else{
			if(cursor!=null)
				cursor.close();
			dbh.close();
		}
		return isOk;
	}
	/**
	 * 查询CJSSCF记录
	 * @param context
	 * @return
	 */
	public static List<DietSearchData.DietSearchDataInfo> queryCJSSCFInfos(Context context)
	{
		// Column 0 is skipped; columns 1 to 5 fill CPID, CPMC, DWRL, CPTP and SLDW_Text, the same
		// order as insertCJSSCFInfo's parameters. Returns null when no rows exist.
		List<DietSearchData.DietSearchDataInfo> actList = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.queryCJSSCFInfos();
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			actList = new ArrayList<DietSearchData.DietSearchDataInfo>();
			for( int i =0; i < count; i++ )
			{
				cursor.moveToPosition(i);
				DietSearchData.DietSearchDataInfo actInfo = new DietSearchData.DietSearchDataInfo();
				actInfo.CPID = cursor.getInt(1);
				actInfo.CPMC = cursor.getString(2);
				actInfo.DWRL = cursor.getFloat(3);
				actInfo.CPTP = cursor.getString(4);
				actInfo.SLDW_Text = cursor.getString(5);
				actList.add(actInfo);
			}
			cursor.close();
			dbh.close();
		}
		else {
			if(cursor!=null)
				cursor.close();
			dbh.close();
		}
		return actList;
	}
	/**
	 * 根据类别查询设备信息
	 * @param context
	 * @return
	 */
	public static DeviceDataInfo.DeviceDataInfos queryDeviceByCategory(Context context,String category)
	{
		// Builds a result only when exactly one row matches; two devices in the same category
		// return null, just as zero devices do.
		DeviceDataInfo.DeviceDataInfos mInfo = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.queryDeviceByCategory(category);
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			if(count==1) {
				cursor.moveToPosition(0);
				mInfo = new DeviceDataInfo.DeviceDataInfos();
				mInfo.nickName = cursor.getString(0);
				mInfo.standardName = cursor.getString(1);
				mInfo.Address = cursor.getString(2);
				mInfo.picName = cursor.getString(3);
				mInfo.category = cursor.getString(4);
				mInfo.bindDate = cursor.getString(5);
			}
			cursor.close();
			dbh.close();
		}
		else {
			if(cursor!=null)
				cursor.close();
			dbh.close();
		}
		return mInfo;
	}
	/**
	 * 查询所有数据
	 * @param context
	 * @return
	 */
	public static List<DeviceDataInfo.DeviceDataInfos> queryDeviceInfos(Context context)
	{
		// Returns null, not an empty list, when nothing is stored.
		List<DeviceDataInfo.DeviceDataInfos> actList = null;
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(false);
		Cursor cursor = dbh.queryDeviceInfos();
		if(cursor!=null&&cursor.getCount()>0)
		{
			int count = cursor.getCount();
			actList = new ArrayList<DeviceDataInfo.DeviceDataInfos>();
			for( int i =0; i < count; i++ )
			{
				cursor.moveToPosition(i);
				DeviceDataInfo.DeviceDataInfos actInfo = new DeviceDataInfo.DeviceDataInfos();
				actInfo.nickName = cursor.getString(0);
				actInfo.standardName = cursor.getString(1);
				actInfo.Address = cursor.getString(2);
				actInfo.picName = cursor.getString(3);
				actInfo.category = cursor.getString(4);
				actInfo.bindDate = cursor.getString(5);
				actList.add(actInfo);
			}
			cursor.close();
			dbh.close();
		}
		else {
			if(cursor!=null)
				cursor.close();
			dbh.close();
		}
		return actList;
	}
	/**
	 * 获取当前所有模块
	 * @param context
	 * @return
	 */
	public static List<HashMap<String, String>> queryModule(Context context,boolean isInfo)
	{
		// Unlike most readers here, this returns an empty list when nothing matches. GNID comes
		// from an int column turned into a decimal string, which syncModule compares with equals,
		// so an incoming GNID such as "07" would not match a stored 7.
		List<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		Cursor cursor = dbh.queryModule(isInfo);
		if(cursor!=null&&cursor.getCount()>0)
		{
			for(int i = 0;i<cursor.getCount();i++)
			{
				cursor.moveToPosition(i);
				HashMap<String, String> temp = new HashMap<String, String>();
				temp.put("GNID", String.valueOf(cursor.getInt(0)));
				temp.put("GNFL", cursor.getString(1));
				temp.put("GKEY", cursor.getString(2));
				temp.put("GNMC", cursor.getString(3));
				temp.put("GNMS", cursor.getString(4));
				temp.put("ICON", cursor.getString(5));
				temp.put("YLTP", cursor.getString(6));
				temp.put("GNCS", cursor.getString(7));
				temp.put("GXCS", cursor.getString(8));
				temp.put("MRXS", String.valueOf(cursor.getInt(9)));
				temp.put("XYYZ", String.valueOf(cursor.getInt(10)));
				temp.put("SORT",String.valueOf(cursor.getInt(11)));
				data.add(temp);
			}
			cursor.close();
		}
		else
		{
			if(cursor!=null)
				cursor.close();
		}
		dbh.close();
		return data;
	}
	/**
	 * 重置未读数量
	 * @param context
	 * @param sfbz 身份标识
	 */
	public static void resetWDSL(Context context,String sfbz)
	{
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(true);
		dbh.resetWDSL(sfbz);
		dbh.close();
	}
	/**
	 * 同步会话
	 * @param context
	 * @param data 会话详情
	 * @param chats 消息
	 * @return true:更新/添加成功,false:更新/添加失败
	 */
	public static boolean synConversation(Context context,HashMap<String,String> data,List<HashMap<String,String>> chats)
	{
		// Looks up the stored conversation for data's UID through getOneConversation, which opens
		// and closes the helper itself, and only then opens the helper for the write. When one
		// exists, the incoming WDSL is added to the stored value before UpdateConversation: stored
		// 3 plus incoming 2 writes "5" into data. An empty or zero incoming WDSL leaves data's
		// value as it was. The caller's map is changed in place.
		boolean isSuccess=false;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		HashMap<String, String> conversde=getOneConversation(context, data.get("UID"));
		if(conversde!=null)
		{
			dbh.open(true);
			int wdsl=0;
			// The stored WDSL was produced by String.valueOf on an int in getOneConversation, so
			// parsing it here cannot fail on format.
			wdsl=wdsl+Integer.parseInt(conversde.get("WDSL"));
			if(!TextUtils.isEmpty(data.get("WDSL")))
			{
				if(Integer.parseInt(data.get("WDSL"))!=0)
				{
					wdsl=wdsl+Integer.parseInt(data.get("WDSL"));
					data.put("WDSL", String.valueOf(wdsl));
				}
			}
			isSuccess=dbh.UpdateConversation(data, chats);
		}
		else
		{
			dbh.open(true);
			isSuccess=dbh.AddConversation(data, chats);
		}
		dbh.close();
		return isSuccess;
	}
	/**
	 * 同步广告数据
	 * @param context
	 * @param data 数据
	 */
	public static void syncAdvert(Context context,Hashtable<String, String> data)
	{
		// Chooses UpdateAdvert or AddAdvert by whether a row with this ADID exists; nothing is
		// deleted. KSSJ and JSSJ are cut to their first ten characters and widened to the whole
		// day, start at 00:00:00 and end at 23:59:59. A value shorter than ten characters or a
		// missing key throws, and ADID, ADLX and XSQZ must parse as ints.
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		Cursor cursor = dbh.selectOneAdvert(Integer.parseInt(data.get("ADID")));
		if(cursor!=null&&cursor.getCount()>0)
		{
			if(cursor!=null)
				cursor.close();
			dbh.UpdateAdvert(Integer.parseInt(data.get("ADID")), Integer.parseInt(data.get("ADLX")), data.get("KSSJ").substring(0,10)+" 00:00:00", data.get("JSSJ").substring(0,10)+" 23:59:59", Integer.parseInt(data.get("XSQZ")), data.get("MID"), data.get("ACT"));
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			dbh.AddAdvert(Integer.parseInt(data.get("ADID")), Integer.parseInt(data.get("ADLX")), data.get("KSSJ").substring(0,10)+" 00:00:00", data.get("JSSJ").substring(0,10)+" 23:59:59", Integer.parseInt(data.get("XSQZ")), data.get("MID"), data.get("ACT"));
		}
		dbh.close();
	}
	/**
	 * 同步模块
	 * @param context
	 * @param data
	 * @param isInfo
	 */
	public static void syncModule(Context context,List<HashMap<String, String>> data,boolean isInfo)
	{
		// Reads the current modules for isInfo before opening the helper here, then reconciles
		// them with data inside one transaction. Local modules whose GNID is absent from data are
		// deleted, incoming ones already present are updated, and the rest are added: local {1, 2}
		// with incoming {2, 3} deletes 1, updates 2 and adds 3. Both scans compare every pair, so
		// cost grows with local count times incoming count.
		List<HashMap<String, String>> queryData = DataHelper.queryModule(context,isInfo);
		DataBaseHelper dbh = DataBaseHelper.getInstance(context);
		dbh.open(true);
		SQLiteDatabase sqlitedb = dbh.getSqliteDatabase();
		// The transaction is committed because setTransactionSuccessful is called before
		// endTransaction; without that call, endTransaction would roll back all of the changes.
		sqlitedb.beginTransaction();

		if(queryData!=null)
		{
			for(HashMap<String, String> map:queryData)
			{
				// remove local modules that are absent from the new list
				boolean isDelete = true;
				for(int index=0;index<data.size();index++)
				{
					if(data.get(index).get("GNID").equals(map.get("GNID")))
					{
						isDelete = false;
						break;
					}
				}
				if(isDelete)
					dbh.deleteModule(map.get("GNID"));
			}
		}
		// Second pass: every incoming module is either added or updated, never skipped.
		for(int i = 0;i<data.size();i++)
		{
			HashMap<String, String> temp = data.get(i);
			boolean isadd = true;
			if(queryData!=null)
			{
				for(int j = 0;j<queryData.size();j++)
				{
					if(temp.get("GNID").equals(queryData.get(j).get("GNID")))
					{
						// There is no break, so the scan goes on, but the outcome is the same once
						// a match is found.
						isadd = false;
					}
				}
			}
			if(isadd)
			{
				dbh.addModule(temp.get("GNID"), temp.get("GNFL"), temp.get("GKEY"), temp.get("GNMC"), temp.get("GNMS"), temp.get("ICON"), temp.get("YLTP"), temp.get("GNCS"), temp.get("GXCS"), Integer.parseInt(temp.get("MRXS")), Integer.parseInt(temp.get("XYYZ")),Integer.parseInt(temp.get("SORT")));
			}
			else
			{
				dbh.updateModule(temp.get("GNID"), temp.get("GNFL"), temp.get("GKEY"), temp.get("GNMC"), temp.get("GNMS"), temp.get("ICON"), temp.get("YLTP"), temp.get("GNCS"), temp.get("GXCS"), Integer.parseInt(temp.get("MRXS")), Integer.parseInt(temp.get("XYYZ")),Integer.parseInt(temp.get("SORT")));
			}
		}
		sqlitedb.setTransactionSuccessful();
		sqlitedb.endTransaction();
		dbh.close();
	}
	/**
	 * 同步主题
	 * @param context
	 * @param data 主题详情
	 * @return
	 */
	public static boolean syncTheme(Context context,Hashtable<String, String> data)
	{
		// Keys the lookup on ZTLX plus the start day at 00:00:00, the same string it then stores
		// as the start, so syncing the same type and start day again updates that row instead of
		// adding another. The end is stored at 23:59:59 of JSRQ's day. Since isSuccess starts
		// false, OR-ing it with the helper's result just returns that result.
		boolean isSuccess=false;
		DataBaseHelper dbh=DataBaseHelper.getInstance(context);
		dbh.open(true);
		Cursor cursor= dbh.getTheme(Integer.parseInt(data.get("ZTLX")), data.get("KSRQ").substring(0,10)+" "+"00:00:00");
		if(cursor!=null&&cursor.getCount()>0)
		{
			if(cursor!=null)
				cursor.close();
			isSuccess=isSuccess | dbh.UpdateTheme(Integer.parseInt(data.get("ZTLX")), data.get("KSRQ").substring(0,10)+" "+"00:00:00", data.get("JSRQ").substring(0,10)+" "+"23:59:59", data.get("ZTCS"), data.get("MID"));
		}
		else
		{
			if(cursor!=null)
				cursor.close();
			isSuccess=isSuccess | dbh.AddTheme(Integer.parseInt(data.get("ZTLX")), data.get("KSRQ").substring(0,10)+" "+"00:00:00", data.get("JSRQ").substring(0,10)+" "+"23:59:59", data.get("ZTCS"), data.get("MID"));
		}
		dbh.close();
		return isSuccess;
	}
}
