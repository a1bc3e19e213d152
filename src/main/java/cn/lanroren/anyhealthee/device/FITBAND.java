/*
 * Drives a fitness band over a BLE UART service using text AT commands, and turns its step log
 * into daily sport summaries. A public request (bind, or fetch sport data) stores the command to
 * send and starts service discovery. The discovery callback enables notifications and writes that
 * command. Each later notification is handled according to the stored command. A sport fetch first
 * sets the band clock, then pages through AT+DATA packets and collects their bodies until the last
 * one. The bodies are then decoded into five-minute records and folded into per-day SportInfo
 * entries. SetBraceletParam must run before any of this, because step length, BMR and activity
 * state all read its values.
 */
package cn.lanroren.anyhealthee.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class FITBAND implements ISFBLEGattCallback, ISFBLEBracelet {

	// 蓝牙相关
	private String command; // 需要发送的命令
	private SFBLE ble; // 蓝牙通信类
	private BluetoothGattCharacteristic notifyCharacteristic;
	private BluetoothGattCharacteristic writeCharacteristic;
	private BluetoothGattService uartService;
	/**
	 * Set from field 3 of each AT+DATA header, then incremented to request the next packet. The
	 * next AT+DATA command is built from it, and onReceive also rebuilds that command from it to
	 * recognise packet replies.
	 */
	private int packetIndex = 0; // 总命令索引
	private int packetCount = 0; // 总包数
	private int recordIndex = 0; // 开始记录位置
	/**
	 * Collects notification bytes until either a full header line or a 120-byte body has arrived;
	 * it is reset after each one.
	 */
	private ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream(); // 接收缓存
	/**
	 * Holds only the bodies whose header reported record index 0; GetSportData clears it at the
	 * start of each sync.
	 */
	private ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream(); // 所有分包原始数据
	private byte[] rawData = null; // 分包

	// 绑定手环
	private SFBLEBraceletEntity.BraceletParam braceletParam; // 手环参数
	private ISFBLEBraceletDataCallback dataCallback; // 回调接口
	private Handler handler;

	// 解析BLE数据包
	private float stepLength; // 步长（米）
	private float bmr; // 基础代谢率（卡路里）
	private SFBLEBraceletEntity.SportInfo currentSport;
	private List<SFBLEBraceletEntity.SportInfo> sportInfos;
	/**
	 * Each map holds one five-minute slot keyed kssj, jssj, sjbs, bxjl, hdzt and rlxh, all stored
	 * as strings. It is cleared only by GetSportData.
	 */
	private List<HashMap<String, String>> minuteRecords = new ArrayList<HashMap<String, String>>();
	private int recordCount = 0;

	/**
	 * Activity codes stored in hdzt. buildSportInfos counts IDLE as rest time, LOW as activity
	 * time, and MED, HIGH and SUPER_HIGH as both activity and aerobic time.
	 */
	public static final int SPORT_STATE_IDLE = 0x01;
	public static final int SPORT_STATE_LOW = 0x06;
	public static final int SPORT_STATE_MED = 0x0A;
	public static final int SPORT_STATE_HIGH = 0x0E;
	public static final int SPORT_STATE_SUPER_HIGH = 0x12;
	/**
	 * Exclusive upper bounds on average steps per minute for each activity band, with separate
	 * tables per sex. For example, 95 steps per minute is LOW for a male (below 100) but MED for a
	 * female (from 90 up to below 110).
	 */
	public static final int CONST_MALE_IDLE_UPPER = 10;
	public static final int CONST_MALE_LOW_UPPER = 100;
	public static final int CONST_MALE_MED_UPPER = 120;
	public static final int CONST_MALE_HIGH_UPPER = 140;
	public static final int CONST_FEMALE_IDLE_UPPER = 10;
	public static final int CONST_FEMALE_LOW_UPPER = 90;
	public static final int CONST_FEMALE_MED_UPPER = 110;
	public static final int CONST_FEMALE_HIGH_UPPER = 130;

	public FITBAND(SFBLE sfble, ISFBLEBraceletDataCallback callback, Handler handler) {
		dataCallback = callback;
		this.handler = handler;
		// Stores the SFBLE link; the handler kept above is used only to delay command writes.
		Init(sfble);
	}

	/**
	 * 计算基础代谢率 使用Harris-Benedict公式
	 * */
	private static float calcBmr(int sex, float height, float weight, int age) {
		// sex：1男 2女 height:身高（厘米） weight:体重（公斤） age:年龄
		float bmr = 0;
		// Example for sex 1 with weight 70 kg, height 175 cm and age 30: 959 + 875 - 204 + 66 =
		// 1696. Any sex value other than 1 or 2 leaves the result at 0.
		if (sex == 1) {
			bmr = 13.7F * weight + 5 * height - 6.8F * age + 66;
		} else if (sex == 2) {
			// Example for sex 2 with weight 60 kg, height 165 cm and age 30: 576 + 297 - 141 + 655
			// = 1387.
			bmr = 9.6F * weight + 1.8F * height - 4.7F * age + 655F;
		}
		return bmr;
	}

	/**
	 * 获取指定时间是一天中的第几分钟
	 * @param dateTime 时间
	 * @return 第几分钟
	 * */
	private int toMinuteOfDay(String dateTime) {
		Date date = parseDate(dateTime, "yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// For example, "2015-03-01 13:25:00" gives 13 * 60 + 25 = 805, counted in the default time
		// zone.
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}

	/** 从2010-01-01起的秒数转换成可读格式 **/
	private String formatTime(int utcTime) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The epoch is parsed in the device's default time zone, so band seconds are treated
			// as local wall-clock time. For example, 300 formats as "2010-01-01 00:05:00".
			Date date1 = sdf.parse("2010-01-01");
			long accurateTime = date1.getTime();
			// Multiplying by 1000L widens to long before the multiplication, so large second
			// counts do not overflow int.
			long tarTime = accurateTime + utcTime * 1000L;
			date = new Date(tarTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		SimpleDateFormat props_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return props_sdf.format(date);
	}

	private Date parseDate(String dateTime, String formatStr) {
		Date date = null;
		try {
			// On a parse failure this returns null after printing the stack trace, and callers
			// that use the result directly would then fail.
			date = new SimpleDateFormat(formatStr).parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 发送命令
	 * */
	private void sendCommand() {
		if (writeCharacteristic != null) {
			// The bytes are copied into the characteristic now. The Runnable reads command again
			// when it runs, so the log shows whatever command is current after the 200 ms delay.
			writeCharacteristic.setValue(command.getBytes());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 发送
					ble.SFBLE_WriteCharacteristic(writeCharacteristic);
					Log.i("FITBAND", "命令：" + command.replace("\r\n", ""));
				}
			}, 200);// 延迟200毫秒发送
		}
	}

	/**
	 * 添加每5分钟数据到列表中
	 * */
	private void addRecord(int utcTime, int stepCount) {
		HashMap<String, String> record = new HashMap<String, String>();
		// Example: utcTime 600 gives a start of 00:05:00 and an end of 00:10:00 on 2010-01-01.
		record.put("kssj", formatTime(utcTime - 60 * 5)); // 每5分钟的数据时间，所以开始时间和结束时间的时间差为5分钟。
		record.put("jssj", formatTime(utcTime));
		record.put("sjbs", String.valueOf(stepCount));
		// With a step length of 0.71, 600 steps gives a distance of 426.0.
		record.put("bxjl", String.valueOf(stepCount * stepLength));
		// The activity state is averaged over a fixed 5 minutes. For example, 600 steps is 120 per
		// minute, which is HIGH for both sexes.
		record.put("hdzt", String.valueOf(getActivityState(stepCount, 5)));
		record.put("rlxh", String.valueOf(stepCount * calcCalories()));
		minuteRecords.add(record);
	}

	/** 手环数据包 **/
	private void receivePacket(final byte[] data) {
		try {
			receiveBuffer.write(data);
			// Both conditions are checked on the whole accumulated buffer, decoded with the
			// default charset. A header may therefore arrive split across several notifications.
			if (receiveBuffer.toString().contains("\r\n")
					&& receiveBuffer.toString().contains("AT+DATA")) {// 命令返回 。包结束，准备下一个包。
				Log.i("FITBAND", "接收："
						+ receiveBuffer.toString().replace("\r\n", ""));
				
				// The header is split on ":" and then on ",". Field 0 is the record index, field 3
				// the packet index and field 4 the packet count. The reported packet index must
				// match the requested one, or later body notifications will no longer reach this
				// method.
				recordIndex = Integer.parseInt(
						receiveBuffer.toString().split(":")[1].split(",")[0]);
				packetIndex = Integer.parseInt(
						receiveBuffer.toString().split(":")[1].split(",")[3]);
				packetCount = Integer.parseInt(
						receiveBuffer.toString().split(":")[1].split(",")[4]);
				receiveBuffer.reset();
				// With no packets, the callback receives the empty list that GetSportData created.
				if (packetCount == 0) {// 没有数据包
					dataCallback.onGetSportData(sportInfos);
					return;
				}
			} else if (receiveBuffer.size() == 120) {// 接收包内容
				if (recordIndex == 0) {// 只保存记录位置为0的数据
					dataBuffer.write(receiveBuffer.toByteArray());
				}
				receiveBuffer.reset();
				// Parsing runs once, on the body of the last packet. For example, with packetCount
				// 3, the body at index 2 triggers it.
				if (packetIndex == packetCount - 1) { // 包全部接收完毕(总包数-1，index从0开始)
					Log.i("FITBAND", "包全部接收结束");
					rawData = dataBuffer.toByteArray();
					parseRawPackets();
					buildSportInfos(); 
				}
				// The next page is requested by its index. The updated command text is also what
				// lets onReceive keep routing replies here.
				if (packetIndex < packetCount) {
					packetIndex++;
					command = "AT+DATA=" + packetIndex + "\r\n";
					sendCommand();
					Log.i("FITBAND", "包体接收结束,继续下一个包" + packetIndex);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得活动状态
	 * 
	 * @param differeceSteps
	 *            区间步数
	 * @param minutes
	 *            分钟
	 * @return 活动状态[6:低运动量；10：中运动量；14：高运动量；18：超高运动量；1：不活动]
	 */
	private int getActivityState(int differeceSteps, int minutes) {
		int activityState = SPORT_STATE_IDLE;
		int iSex = braceletParam.getiSex();
		// The float division keeps fractions: 48 steps over 5 minutes is 9.6 per minute, which is
		// IDLE because it is below 10. Any sex value other than 1 or 2 always yields IDLE.
		float averageStep = (float) differeceSteps / minutes;// 平均步数
		if (iSex == 1) {// 男性
			if (averageStep < CONST_MALE_IDLE_UPPER) {
				activityState = SPORT_STATE_IDLE;
			} else if (averageStep < CONST_MALE_LOW_UPPER) {
				activityState = SPORT_STATE_LOW;
			} else if (averageStep < CONST_MALE_MED_UPPER) {
				activityState = SPORT_STATE_MED;
			} else if (averageStep < CONST_MALE_HIGH_UPPER) {
				activityState = SPORT_STATE_HIGH;
			} else {
				activityState = SPORT_STATE_SUPER_HIGH;
			}
		} else if (iSex == 2) {// 女性
			if (averageStep < CONST_FEMALE_IDLE_UPPER) {
				activityState = SPORT_STATE_IDLE;
			} else if (averageStep < CONST_FEMALE_LOW_UPPER) {
				activityState = SPORT_STATE_LOW;
			} else if (averageStep < CONST_FEMALE_MED_UPPER) {
				activityState = SPORT_STATE_MED;
			} else if (averageStep < CONST_FEMALE_HIGH_UPPER) {
				activityState = SPORT_STATE_HIGH;
			} else {
				activityState = SPORT_STATE_SUPER_HIGH;
			}
		}
		return activityState;
	}

	/**
	 * 解析原始数据，每条记录6字节
	 * */
	private void parseRawPackets() {
		// Six-byte chunks are produced from the collected bodies, one chunk per log record.
		Object[] packets = SFStringUtil.splitAry(rawData, 6);// 每个包6byte
		for (int i = 0; i < packets.length; i++) {
			byte[] packet = (byte[]) packets[i];
			// The top two bits of byte 0 form the flag. The low six bits of byte 0 and bytes 1 to
			// 3 form the seconds since 2010-01-01, and bytes 4 to 5 hold the step count.
			int flag = (packet[0] >> 6) & 0x03;
			int time = SFBLETools.byteArrayToInt(new byte[] {
					(byte) (packet[0] & 0x3F), packet[1], packet[2], packet[3] });
			int stepCount = SFBLETools.byteArrayToInt(new byte[] { packet[4],
					packet[5] });
			Log.i("FITBAND", "Flag:" + flag + "; Time:" + formatTime(time)
					+ "; Value:" + stepCount);
			// Records with flag 3 are kept only when their step count is 0.
			if (flag == 3 && stepCount != 0) {
				// 标志为3且步数不为0的记录不处理
				continue;
			}
			addRecord(time, stepCount);
		}
	}

	/**
	 * 根据每5分钟的数据，去生成每日的数据。
	 * */
	private void buildSportInfos() {
		for (int i = 0; i < minuteRecords.size(); i++) {
			HashMap<String, String> record = minuteRecords.get(i);
			if (currentSport == null) {
				// The first record of a sync always opens a new day entry, because GetSportData
				// sets currentSport to null.
				currentSport = SFBLEBraceletEntity.getInstance().new SportInfo();
				sportInfos.add(currentSport);
			} else {
				Date currentSportDate = parseDate(currentSport.getDtCLSJ(),
						"yyyy-MM-dd");
				Date newRecordDate = parseDate(record.get("kssj").substring(0,
						10), "yyyy-MM-dd");
				// A new day entry starts only when a record's date is later than the current
				// entry's date. Records with the same or an earlier date are added to the current
				// entry. currentSport is cleared when a new sync starts.
				if (currentSportDate.before(newRecordDate)) {
					// 生成新的
					currentSport = SFBLEBraceletEntity.getInstance().new SportInfo();
					sportInfos.add(currentSport);
				}
			}

			Log.i("FITBAND", "开始:" + record.get("kssj") + ";结束:"
					+ record.get("jssj") + ";步数:" + record.get("sjbs") + ";距离:"
					+ Math.round(Float.parseFloat(record.get("bxjl"))) + ";状态:"
					+ record.get("hdzt") + ";消耗:"
					+ record.get("rlxh"));
			// 生成数据
			currentSport.setiBXJL(currentSport.getiBXJL()
					+ Math.round(Float.parseFloat(record.get("bxjl"))));
			currentSport.setiSJBS(currentSport.getiSJBS()
					+ Integer.valueOf(record.get("sjbs")));
			// The daily BMR is set to the profile value rather than accumulated.
			currentSport.setDblBMR(bmr);
			currentSport.setDblRLXH(currentSport.getDblRLXH()
					+ Double.valueOf(record.get("rlxh")));

			// The per-slot lists grow as comma-separated strings with a trailing comma. For
			// example, two slots give "805,810," for start minutes of the day.
			currentSport.setAiKSSJ((currentSport.getAiKSSJ() == null ? ""
					: currentSport.getAiKSSJ())
					+ String.valueOf(toMinuteOfDay(record.get("kssj"))) + ",");
			currentSport.setAiJSSJ((currentSport.getAiJSSJ() == null ? ""
					: currentSport.getAiJSSJ())
					+ String.valueOf(toMinuteOfDay(record.get("jssj"))) + ",");
			currentSport.setAiSJBS((currentSport.getAiSJBS() == null ? ""
					: currentSport.getAiSJBS()) + record.get("sjbs") + ",");
			currentSport.setAiBXJL((currentSport.getAiBXJL() == null ? ""
					: currentSport.getAiBXJL())
					+ String.valueOf(Math.round(Float.parseFloat(record
							.get("bxjl")))) + ",");
			currentSport
					.setAiHDZT((currentSport.getAiHDZT() == null ? ""
							: currentSport.getAiHDZT()) + record.get("hdzt") + ",");
			currentSport.setAdblRLXH((currentSport.getAdblRLXH() == null ? ""
					: currentSport.getAdblRLXH()) + record.get("rlxh") + ",");

			// 记录数据日期
			currentSport.setDtCLSJ(record.get("kssj").substring(0, 10));

			// 计算静息，活动，有氧时间
			if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_IDLE) {
				// Each slot adds 5 minutes of rest time, and its calories are added to the rest
				// energy.
				currentSport.setiKXSJ(currentSport.getiKXSJ() + 5);
				currentSport.setDblKXXH(currentSport.getDblKXXH()
						+ Double.valueOf(record.get("rlxh")));
			} else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_LOW) {
				currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
				currentSport.setDblHDXH(currentSport.getDblHDXH()
						+ Double.valueOf(record.get("rlxh")));
			} else if (Integer.valueOf(record.get("hdzt")) == SPORT_STATE_MED
					|| Integer.valueOf(record.get("hdzt")) == SPORT_STATE_HIGH
					|| Integer.valueOf(record.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
				// MED, HIGH and SUPER_HIGH slots count toward both activity time and aerobic time.
				currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
				currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);
				currentSport.setDblHDXH(currentSport.getDblHDXH()
						+ Double.valueOf(record.get("rlxh")));
			}

			// This writes back the same object that is already last in the list.
			sportInfos.set(sportInfos.size() - 1, currentSport);
		}
	}

	/** 根据身高计算步长（米） **/
	private float calcStepLength() {
		double height = braceletParam.getiHeight();
		// Bands are by height in centimetres. For example, 170 falls in 165 to below 180 and gives
		// 0.71 m.
		if (height < 150) {
			return 0.59F;
		} else if (height < 165) {
			return 0.64F;
		} else if (height < 180) {
			return 0.71F;
		} else if (height < 195) {
			return 0.77F;
		} else if (height >= 195) {
			return 0.83F;
		}
		return 0.7F;
	}

	/**
	 * 计算每步热量（卡路里）
	 * 
	 * 热量消耗 = 0.53 × 步长 × 0.00062137 × 体重(lb)
	 */
	private double calcCalories() {
		// The step length is converted to miles and the weight from kg to pounds. For a 0.71 m
		// step and 70 kg: 0.53 × 0.71 × 0.0006213712 × 70 × 2.2046 ≈ 0.0361 per step, so 600 steps
		// ≈ 21.7.
		return 0.53F * stepLength * 0.0006213712F * braceletParam.getdWeight()
				* 2.204622507095337;
	}

	@Override
	public void BindBracelet() {
		command = "AT+BOND\r\n";
		// The command is sent only after discovery reports back in onReceive.
		ble.SFBLE_DiscoverServices();
	}

	@Override
	public void GetBraceletInfo() {
	}

	@Override
	public void GetStepData() {
	}

	@Override
	public void GetSportData(String currentDate) {
		// All per-sync state is reset here, so repeated fetches do not mix with earlier results.
		sportInfos = new ArrayList<SFBLEBraceletEntity.SportInfo>();
		currentSport = null;
		minuteRecords.clear();
		dataBuffer.reset();
		packetIndex = 0;
		// 设置时间
		command = "AT+DT=" + braceletParam.getsBraceletTime() + "\r\n";
		ble.SFBLE_DiscoverServices();
	}

	@Override
	public void GetSleepData() {
	}

	@Override
	public void GetAllData() {
	}

	@Override
	public void GetHeartRateData() {
	}

	@Override
	public void Init(SFBLE sfble) {
		ble = sfble;
	}

	@Override
	public void UnInit() {
		ble = null;
	}

	@Override
	public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam braceletParam) {
		this.braceletParam = braceletParam;
		// Step length and BMR are derived once from this profile. Calling this again with new
		// values recomputes both.
		stepLength = calcStepLength();
		bmr = calcBmr(braceletParam.getiSex(), braceletParam.getiHeight(),
				(float) braceletParam.getdWeight(), braceletParam.getiAge());
		dataCallback.onSetBraceletParam(true);
	}

	@Override
	public void onReceive(int callbackEvent,
			BluetoothGattCharacteristic characteristic) {
		// Writes are possible only if the write characteristic was found, because sendCommand does
		// nothing when it is null.
		if (callbackEvent == 23) {// 发现服务
			Log.i("FITBAND", "发现服务");
			uartService = ble.SFBLE_GetSupportedGattService(UUID
					.fromString(GattAttributes.FITBAND_UART_SERVICE));
			writeCharacteristic = ble.SFBLE_GetCharacteristic(uartService,
					UUID.fromString(GattAttributes.FITBAND_WRITE_character));
			notifyCharacteristic = ble.SFBLE_GetCharacteristic(uartService,
					UUID.fromString(GattAttributes.FITBAND_NOTIFY_character));
			if (notifyCharacteristic != null) {
				ble.SFBLE_SetCharacteristicNotification(notifyCharacteristic,
						true,
						BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			}
			sendCommand();// 发送第一个命令
			dataCallback.onDiscoverServices(true);
		} else if (callbackEvent == 24) {// 收到数据
			// The notification bytes are converted to hex and back to text, then compared exactly,
			// including the trailing CRLF.
			String str = SFStringUtil.hexStr2Str(SFStringUtil
					.toHexString((characteristic.getValue())));
			if (command.equals("AT+BOND\r\n")) {
				if (str.equals("AT+BOND:OK\r\n")) {
					Log.i("FITBAND", "绑定成功");
					dataCallback.onBindBracelet(true);
				} else if (str.equals("AT+BOND:ERR\r\n")) {// 绑定失败，取消连接
					Log.i("FITBAND", "绑定失败");
					dataCallback.onBindBracelet(false);
					// A failed bind drops the connection after the callback has been notified.
					ble.SFBLE_Disconnect();// 取消连接
				}
			} else if (command.equals("AT+DT=" + braceletParam.getsBraceletTime()
					+ "\r\n")) {
				if (str.equals("AT+DT:" + braceletParam.getsBraceletTime()
						+ "\r\n")) {
					Log.i("FITBAND", "设置时间成功");
					// 发送【获取运动数据】命令
					command = "AT+DATA=" + packetIndex + "\r\n";
					sendCommand();
				} else {
					Log.i("FITBAND", "设置时间失败");
				}
			} else {
				// Both the header line and the 120-byte bodies arrive while this command is
				// pending, so both are passed to receivePacket.
				if (command.equals("AT+DATA=" + packetIndex + "\r\n")) {
					receivePacket(characteristic.getValue());
				}
			}

		}
	}

}
