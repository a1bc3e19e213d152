/*
 * Stores blood-sugar readings and one row of login and device info in a local xUtils SQLite
 * database through the static dbUtils handle. Readings arrive one at a time through
 * addCurrentDataToDataBase or in batches through addHistoryToDataBase. Both paths first call
 * trimOldRecords, skip readings already stored for the current device address, save the new rows
 * and pass them to AuthenticateUtils.uploadDatas. getUnCommitedDatas returns rows still waiting
 * for upload, and updateDatas marks uploaded rows as committed and clears
 * SN_MainHandler.isUploadBusy. The single BaseInfo row, which saveInfo2DB replaces as a whole,
 * supplies the token, session and BLE-device checks.
 */
package com.dortano.Dao;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one shared DbUtils for the "Dortano" database. createDateBaseIfNoExist must run first,
 * because every other method here uses dbUtils without checking it.
 */
public class SCDataBaseUtils {
	private static DbUtils dbUtils;

	/**
	 * 第一次创建数据库
	 */
	public static void createDateBaseIfNoExist(Context context) {
		// Each call replaces the shared handle. A failure while creating the table is only
		// printed, so dbUtils stays set and later queries run against whatever state the database
		// is in.
		dbUtils = DbUtils.create(context, "Dortano");
		dbUtils.configDebug(false);
		try {
			dbUtils.createTableIfNotExist(SC_BloodSuger.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新血糖值
	 */
	public static <T> void updateDatas(final ArrayList<T> list) {
		for (int i = 0; i < list.size(); i++) {
			// The branch is chosen by the type of the first element, so every element is cast the
			// same way. BloodSugarData items are looked up by exact creatTime and the current
			// device address; other items are cast to SC_BloodSuger and updated as given.
			if (list.get(0) instanceof BloodSugarData) {

				try {
					try {

						// 更新血糖值
						dbUtils.configAllowTransaction(true);

						BloodSugarData data = (BloodSugarData) list.get(i);

						Selector selector = Selector.from(SC_BloodSuger.class)
								.where("creatTime", "=", data.getCreatTime())
								.and("macAddress", "=",
										SN_Device.getDevice().getAddress());

						SC_BloodSuger suger = dbUtils.findFirst(selector);
						// A reading with no stored row is skipped, and the finally block still
						// clears isUploadBusy for it.
						if (suger == null)
							continue;
						suger.setCommitServer(true);

						long currentTime = System.currentTimeMillis();
						suger.setUploadTime(new Date(currentTime));
						// Only the commit flag and upload time columns are written. The column
						// name is "isCommitServer", as mapped in SC_BloodSuger, not the field
						// name.
						dbUtils.update(suger, "isCommitServer", "uploadTime");
					} catch (DbException e) {
						e.printStackTrace();
					}
				} finally {
					SN_MainHandler.isUploadBusy = false;
				}
			} else {
				SC_BloodSuger suger = (SC_BloodSuger) list.get(i);
				try {
					try {
						// 更新血糖值
						dbUtils.configAllowTransaction(true);
						long currentTime = System.currentTimeMillis();
						suger.setUploadTime(new Date(currentTime));
						suger.setCommitServer(true);
						dbUtils.update(suger, "isCommitServer", "uploadTime");
					} catch (DbException e) {
						e.printStackTrace();
					}
				} finally {
					SN_MainHandler.isUploadBusy = false;
				}
			}
			// The busy flag is cleared after each element whichever branch ran, so an empty list
			// leaves it untouched.
			SN_MainHandler.isUploadBusy = false;
		}
	}

	/**
	 * 取百条未上传的血糖数据
	 */
	public static ArrayList<SC_BloodSuger> getUnCommitedDatas() {
		dbUtils.configAllowTransaction(true);
		// Pending rows are those whose isCommitServer column is not true, which is what
		// saveSugarRecord writes and what addCurrentDataToDataBase writes when no upload time is
		// given.
		Selector selector = Selector.from(SC_BloodSuger.class).where(
				"isCommitServer", "!=", true);

		try {
			List<SC_BloodSuger> list = dbUtils.findAll(selector);
			int count = list.size();
			// Caps the batch at 100 rows: with 250 pending rows, the first 100 in findAll order
			// are returned.
			if (count > 100)
				count = 100;
			ArrayList<SC_BloodSuger> bs = new ArrayList<SC_BloodSuger>();
			for (int i = 0; i < count; i++) {
				bs.add(list.get(i));
			}
			return bs;
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Null signals a database error and an empty list means nothing is pending, so callers
		// must handle both.
		return null;
	}

	/**
	 * Runs only when the table holds more than 10000 rows. It deletes ids below the highest id
	 * minus 9000. For example, a highest id of 12000 deletes ids under 3000.
	 */
	private static void trimOldRecords() {
		try {
			dbUtils.configAllowTransaction(true);
			long count = dbUtils.count(SC_BloodSuger.class);

			SC_BloodSuger suger = dbUtils.findFirst(SC_BloodSuger.class);

			if (suger == null)
				return;
			// Rows are deleted only as a prefix, so the ids run without gaps from the first row.
			long lastId = suger.getId() + count - 1;

			if (count > 10000) {
				dbUtils.delete(SC_BloodSuger.class,
						WhereBuilder.b("id", "<", lastId - (10000 - 1000)));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存入accessToken sessionKey
	 */
	public static void saveInfo2DB(BaseInfo info) {
		dbUtils.configDebug(false);
		try {
			dbUtils.createTableIfNotExist(BaseInfo.class);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		try {
			// Deleting before saving keeps at most one BaseInfo row, the one that findFirst
			// returns in the readers below.
			dbUtils.deleteAll(BaseInfo.class);
			dbUtils.save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes ten copies of one fixed sample reading for the current device and stops at the first
	 * save error; these rows count as uncommitted.
	 */
	public static void test() {
		SC_BloodSuger suger = new com.dortano.Dao.SC_BloodSuger();
		suger.setMacAddress(SN_Device.getDevice().getAddress());
		suger.setBloodSuger("37.78");
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		suger.setCreatTime(date);
		suger.setTempreture("12.12");
		suger.setIsHistory("-1");
		suger.setFoodStatus("午后");
		suger.setLatitude("133.00");
		suger.setLongitude("1233.00");
		suger.setUnit("2");
		suger.setUploadTime(date);
		suger.setCommitServer(false);
		dbUtils.configAllowTransaction(true);

		int count = 0;

		while (count < 10) {
			try {
				dbUtils.save(suger);

			} catch (DbException e) {
				e.printStackTrace();
				break;
			}

			count++;
		}
	}

	/**
	 * 读取已存储在数据库中的accessToken sessionKey
	 */
	public static String[] getTokenAndSession() {
		dbUtils.configAllowTransaction(true);
		// Index 0 holds the access token and index 1 the session key. Null is returned when no
		// BaseInfo row exists or the query fails.
		String[] result = new String[2];
		try {
			BaseInfo baseInfo = dbUtils.findFirst(Selector
					.from(BaseInfo.class));
            if (baseInfo != null) {
                result[0] = baseInfo.getAccessToken();
                result[1] = baseInfo.getSessionKey();
                return result;
            }
		} catch (DbException e) {
			e.printStackTrace();
		}
        return null;
	}

	public static DbUtils getDbUtils() {
		dbUtils.configAllowTransaction(true);
		return dbUtils;
	}

	/**
	 * Returns true unless the stored row has the same address as nowAddress and records it as not
	 * a BLE device. A missing row, a different address or a query error all give true.
	 */
	public static boolean isSupportBleDevice(String nowAddress) {
		dbUtils.configAllowTransaction(true);
		try {
			BaseInfo baseInfo = dbUtils.findFirst(Selector
					.from(BaseInfo.class));
			if (baseInfo != null) {
				String lastAddress = baseInfo.getMacAddress();
				if (!nowAddress.equals(lastAddress)) {
					return true;
				} else {
					if (baseInfo.isBleDevice()) {
						return true;
					} else {
						return false;
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Overwrites the address and BLE flag on the existing BaseInfo row. It returns false when
	 * there is no row, so saveInfo2DB must have stored one first.
	 */
	public static boolean upgradeBleDeviceInfo(String nowAddress,
			boolean isBledevice) {
		dbUtils.configAllowTransaction(true);
		try {
			BaseInfo baseInfo = dbUtils.findFirst(Selector
					.from(BaseInfo.class));
			if (baseInfo != null) {
				baseInfo.setMacAddress(nowAddress);
				baseInfo.setBleDevice(isBledevice);
				dbUtils.update(baseInfo, "macAddress", "isBleDevice");
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 验证accessToken是否有效
	 * 
	 * @return true:暂时不用联网取accessToken
	 */
	public static boolean isTokenValid() {
		dbUtils.configAllowTransaction(true);

		// Mode 1 skips every check and reports the token as valid.
		if (Consts.mode == 1)
			return true;

		try {
			BaseInfo baseInfo = dbUtils.findFirst(Selector
					.from(BaseInfo.class));
			if (baseInfo != null) {

				String lastAddressString = baseInfo.getMacAddress();
				String nowAddressString = SN_Device.getDevice().getAddress();
				// 地址不一致
				if (!lastAddressString.equals(nowAddressString)) {
					return false;
				} else {

					// Mode 3 accepts a matching address without checking expiry.
					if (Consts.mode == 3) {
						return true;
					} else {
						// Expiry is compared in seconds because the current milliseconds are
						// divided by 1000. A stored 1000 is still valid at 1000999 ms, which gives
						// 1000 s, and has expired at 1001000 ms.
						Long date = Long.valueOf(baseInfo
								.getAccessTokenExpire());
						// accessToken有效的时间数
						if (date >= (System.currentTimeMillis() / 1000)) {
							return true;
						} else {
							return false;
						}
					}
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void addHistoryToDataBase(ArrayList<BloodSugarData> datas,
			boolean isHistory, Date date) {
		// 剔除多余数据
		trimOldRecords();
		ArrayList<BloodSugarData> receiveSugarDatas = new ArrayList<BloodSugarData>();
		for (int i = 0; i < datas.size(); i++) {
			try {
				// 判断是否数据库已经存在

				dbUtils.configAllowTransaction(true);
				Date date1 = new Date(datas.get(i).getCreatTime().getTime());
				date1.setSeconds(0);
				// Duplicates are matched within the reading's whole minute. A reading at 12:34:56
				// searches from 12:34:00 up to but not including 12:35:00 for the current device,
				// so readings that differ only in seconds count as the same.
				Date date2 = new Date(date1.getTime() + 60 * 1000);
				Selector selector = Selector
						.from(SC_BloodSuger.class)
						.where(WhereBuilder.b("creatTime", ">=", date1).and(
								"creatTime", "<", date2))
						.and("macAddress", "=",
								SN_Device.getDevice().getAddress());
				SC_BloodSuger first = dbUtils.findFirst(selector);
				if (first == null) {
					// 没有数据库中没有 则添加
					receiveSugarDatas.add(datas.get(i));
				}

			} catch (DbException e) {
				// If the lookup fails, that reading is left out of the batch instead of being
				// saved.
				e.printStackTrace();
			}

		}

		for (int i = 0; i < receiveSugarDatas.size(); i++) {
			BloodSugarData bloodSugarData = receiveSugarDatas.get(i);
			saveSugarRecord(bloodSugarData, true);
		}
		// 上传历史数据
		if (receiveSugarDatas.size() > 0) {
			// Only readings not already in the database are saved and uploaded; when all of them
			// were stored before, nothing is uploaded.
			final ArrayList bloodDatas2 = receiveSugarDatas;
			AuthenticateUtils.uploadDatas(bloodDatas2);
		}
	}

	/**
	 * Saves the reading as uncommitted, with addTime set to now and no upload time, so
	 * getUnCommitedDatas will return it. The value and temperature are stored as their
	 * String.valueOf text.
	 */
	private static void saveSugarRecord(BloodSugarData datas, boolean isHistory) {
		SC_BloodSuger suger = new com.dortano.Dao.SC_BloodSuger();
		suger.setMacAddress(SN_Device.getDevice().getAddress());
		suger.setBloodSuger(String.valueOf(datas.getBloodSugarValue()));

		suger.setCreatTime(datas.getCreatTime());
		suger.setTempreture(String.valueOf(datas.getTemperature()));
		suger.setIsHistory(isHistory ? "1" : "-1");
		suger.setCommitServer(false);
		long currentTimeMillis = System.currentTimeMillis();
		Date date = new Date(currentTimeMillis);
		suger.setAddTime(date);
		try {
			dbUtils.save(suger);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 一条条添加数据
	public static void addCurrentDataToDataBase(BloodSugarData datas,
			boolean isHistory, Date date) {
		// 剔除多余的数据。
		trimOldRecords();
		// 判断是否数据库已经存在
		try {
			dbUtils.configAllowTransaction(true);
			Selector selector = Selector
					.from(SC_BloodSuger.class)
					.where("creatTime", "=", datas.getCreatTime())
					.and("macAddress", "=",
							SN_Device.getDevice().getAddress());
			// Unlike the batch path, a duplicate here needs an exact creatTime match. If the
			// lookup throws, the reading is still saved.
			SC_BloodSuger first = dbUtils.findFirst(selector);
			if (first != null) {
				return;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		SC_BloodSuger suger = new com.dortano.Dao.SC_BloodSuger();
		suger.setMacAddress(SN_Device.getDevice().getAddress());
		suger.setBloodSuger(String.valueOf(datas.getBloodSugarValue()));

		suger.setCreatTime(datas.getCreatTime());
		suger.setTempreture(String.valueOf(datas.getTemperature()));
		suger.setIsHistory(isHistory ? "1" : "-1");
		long currentTimeMillis = System.currentTimeMillis();
		Date date2 = new Date(currentTimeMillis);
		suger.setAddTime(date2);
		// A non-null date means the reading was already uploaded, so it is stored as committed
		// with that upload time.
		if (date != null) {
			suger.setUploadTime(date);
			suger.setCommitServer(true);
		} else {
			suger.setCommitServer(false);
		}
		dbUtils.configAllowTransaction(true);

		try {
			dbUtils.save(suger);
		} catch (DbException e) {
			e.printStackTrace();
		}

		// 立刻上传数据
		ArrayList<BloodSugarData> bloodSugarDatas = new ArrayList<BloodSugarData>();
		bloodSugarDatas.add(datas);
		// The upload runs for every reading that passes the duplicate check, including one that
		// date has already marked as committed.
		AuthenticateUtils.uploadDatas(bloodSugarDatas);
	}

	/**
	 * clear datebase
	 */
	public static void deleteAll() {
		try {
			dbUtils.configAllowTransaction(true);
			// Clears only the blood-sugar rows; the BaseInfo row is kept.
			dbUtils.deleteAll(SC_BloodSuger.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	// 查找所有数据
	public static void findAllDatas() {
		dbUtils.configAllowTransaction(true);
		try {
			List<SC_BloodSuger> list = dbUtils
					.findAll(Selector.from(SC_BloodSuger.class));
			for (int i = 0; i < list.size(); i++) {
				// Logs each stored row's creation time and value under the "db" tag.
				LogUtil.log("db", list.get(i).getCreatTime().toLocaleString()
						+ "值：" + list.get(i).getBloodSuger());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
