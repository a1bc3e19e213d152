/*
 * Manages the app's SQLite file "anyhealthee.db" at schema version 3. Each create and drop method
 * returns an SQL string built from a table name in Constant. onCreate runs eight create statements
 * on a fresh install, and onUpgrade creates only the Advert table for databases older than version
 * 3. Every create statement uses "if not exists", so running it against a database that already
 * has the table does nothing instead of failing. The drop methods only build strings and leave
 * executing them to callers.
 */
package cn.lanroren.anyhealthee.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this version number makes SQLiteOpenHelper call onUpgrade on devices whose database
	 * file is older.
	 */
	public DataBaseOpenHelper(Context context) {
		super(context, "anyhealthee.db", null, 3);
		
	}
	/**
	 * 功能：删除设备表
	 */
	public String dropDevice(){
		StringBuffer bufDrop = new StringBuffer();
		bufDrop.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_DEVICE);
		return bufDrop.toString();
	}
	/**
	 * 功能：删除模块表
	 */
	public String dropModule(){
		StringBuffer bufDrop = new StringBuffer();
		bufDrop.append(" DROP TABLE IF EXISTS ").append(Constant.TABLE_MODULE);
		return bufDrop.toString();
	 }

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so existing
	 * installs receive new tables only through onUpgrade.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// These eight tables are created on a fresh install.
		db.execSQL(createDevice());
		db.execSQL(createModule());
		db.execSQL(createTheme());
		db.execSQL(createAdvert());
		db.execSQL(createConversation());
		db.execSQL(createChat());
		db.execSQL(createCircleLogin());
        db.execSQL(createCJSSCF());
	}

	/**
	 * Keyed by JLBID, so there is one login time per key and a duplicate JLBID insert breaks the
	 * primary-key rule.
	 */
	public String createCircleLogin() {
		StringBuffer bufCreate = new StringBuffer();
		bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CIRCLELOGIN)
		.append(" ( \n JLBID int PRIMARY KEY,\n")
		.append(" LoginTime varchar(19));\n")
		;
		return bufCreate.toString();
	}
	/**
	 * Keyed by MSGID rather than UID, so one user can have many message rows.
	 */
	public String createChat() {
		StringBuffer bufCreate = new StringBuffer();
		 bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CHAT)
		.append(" ( \n UID varchar(14),\n")
		.append(" MSGID int PRIMARY KEY,\n")
		.append(" SFBZ varchar(5),\n")
		.append(" TZLX int,\n")
		.append(" TZNR varchar(200),\n")
		.append(" TZCS varchar(50),\n")
		.append(" TZSJ varchar(19))\n")
		;
		return bufCreate.toString();
	}
	/**
	 * Keyed by UID, so this table holds at most one conversation row per user.
	 */
	public String createConversation() {
		 StringBuffer bufCreate = new StringBuffer();
		 bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CONVERSATION)
		.append(" ( \n UID varchar(14) PRIMARY KEY,\n")
		.append(" KHNC varchar(16),\n")
		.append(" KHXB varchar(1),\n")
		.append(" PHOTO varchar(32),\n")
		.append(" ZHSJ varchar(19),\n")
		.append(" ZHNR varchar(200),\n")
		.append(" WDSL int);\n")
		;
		return bufCreate.toString();
	}

	/**
	 * Keyed by ADID; onUpgrade also runs this statement for databases older than version 3.
	 */
	public String createAdvert() {
		 StringBuffer bufCreate = new StringBuffer();
		bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_ADVERT)
		.append(" ( \n ADID int PRIMARY KEY,\n")
		.append(" ADLX int,\n")
		.append(" KSSJ varchar(19),\n")
		.append(" JSSJ varchar(19),\n")
		.append(" XSQZ int,\n")
		.append(" ACT varchar(200),\n")
		.append(" MID varchar(32));\n")
		;
		return bufCreate.toString();
	}
	/**
	 * 功能：模块表（列序即DataHelper.queryModule读取的序号）
	 */
	public String createModule() {
		StringBuffer bufCreate = new StringBuffer();
		bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_MODULE)
		.append(" ( \n GNID int PRIMARY KEY,\n")
		.append(" GNFL varchar(20),\n GKEY varchar(20),\n GNMC varchar(20),\n GNMS varchar(100),\n")
		.append(" ICON varchar(32),\n YLTP varchar(32),\n GNCS varchar(200),\n GXCS varchar(200),\n")
		.append(" MRXS int,\n XYYZ int,\n SORT int);\n")
		;
		return bufCreate.toString();
	}
	/**
	 * 功能：主题表
	 */
	public String createTheme() {
		StringBuffer bufCreate = new StringBuffer();
		bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_THEME)
		.append(" ( \n ZTLX int,\n")
		.append(" KSRQ varchar(19),\n")
		.append(" JSRQ varchar(19),\n")
		.append(" ZTCS varchar(19),\n")
		.append(" MID varchar(32));\n")
		;
		return bufCreate.toString();
	}
	
	/**
	 * 功能：创建表的字符串
	 */
	public String createDevice() {
        // 创建数据库表字符串
	    StringBuffer buffer = new StringBuffer();
	    buffer.append(" CREATE TABLE if not exists ").append(Constant.TABLE_DEVICE)
        .append(" ( \n nickName varchar(30),\n")
        .append(" standardName varchar(30),\n")
        .append(" Address varchar(30),\n")
        .append(" picName varchar(50),\n")
        .append(" category varchar(10),\n")
        .append(" bindDate varchar(30));\n");
        return buffer.toString();
	}
	
	    /**
	     * 功能：创建表的字符串
	     */
	public String createCJSSCF() {
		StringBuffer bufCreate = new StringBuffer();
		bufCreate.append(" CREATE TABLE if not exists ").append(Constant.TABLE_CJSSCF)
				.append(" ( \n ID INTEGER PRIMARY KEY AUTOINCREMENT,\n")
				.append(" SSID int,\n")
				.append(" SSMC varchar(25),\n")
				.append(" RLXS float,\n")
				.append(" MID varchar(32),\n")
				.append(" SLDW varchar(10));\n")
		;
		return bufCreate.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		// Databases at version 1 or 2 get only the Advert table here, and "if not exists" keeps
		// this from failing when Advert is already present.
		if(oldVersion<3){
			db.execSQL(createAdvert());
		}
	}
}
