/*
 * Holds the SQLite table names for the app's local database, plus one card type value for adverts.
 * DataBaseOpenHelper builds its create and drop statements from these names, and its onCreate uses
 * eight of them. Apart from Advert_Home, every field is static but not final, so assigning a new
 * value at runtime changes which table later statements refer to.
 */
package cn.lanroren.anyhealthee.data;

public class Constant {
	/**
	 * ------数据库表名
	 */
	/**
	 * 设备表
	 */
	public static String TABLE_DEVICE = "Device";
	/**
	 * 模块表
	 */
	public static String TABLE_MODULE = "Module";
	/**
	 * 主题数据表
	 */
	public static String TABLE_THEME = "Theme";
	/**
	 * 广告数据表
	 */
	public static String TABLE_ADVERT = "Advert";
	/**
	 * 最新会话表
	 */
	public static String TABLE_CONVERSATION="Conversation";
	/**
	 * 聊天记录表
	 */
	public static String TABLE_CHAT="Chat";
	/**
	 * 圈子最后搜索时间
	 */
	 public static String TABLE_CIRCLELOGIN="CircleLogin";

	 /**
	  * 实时锻炼数据
	  */
	 public static String TABLE_CJSSCF = "CJSSCF";

	/**
	 * fitband计步
	 */
	public static String TABLE_FITBANDSTEP = "FitbandStep";
	/**
	 * fitband锻炼
	 */
	public static String TABLE_FITBANDACTS = "FitbandActs";
	/**
	 * fitband睡眠
	 */
	public static String TABLE_FITBANDSLEEP="FitbandSLEEP";
	/**
	 * 联系人表
	 */
	public static String TABLE_CONTACTS = "Contacts";

	/**
	 * 运动心率数据
	 */
	public static String TABLE_FITBANDHEARTRATES = "FitbandHeartRates";

	/**
	 * Waypoint数据
	 */
	public static String TABLE_WAYPOINT = "WayPoint";

	/**
	 * 运动模式锻炼数据
	 */
	public static String TABLE_WORKOUT = "Workout";

	/**
	 * 卡片类型，广告
	 */
	public static final int Advert_Home = 3;
}
