/*
 * Central message codes plus a static Handler used to post them: callers register the Handler once
 * with setHandler, then any sendMsg overload builds a Message for a code and, except the bare one,
 * attaches one payload in a Bundle under a fixed key. Codes are grouped by base, 0x1000
 * connection, 0x2000 communication, 0x4000 upgrade and 0x8000 timer ticks, so a receiver can tell
 * the groups apart by range.
 */
package com.dortano.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Serializable;
import java.util.ArrayList;

public class SN_MainMsg {
	/**
	 * Connection codes run from 0x1000 (4096) up to 0x100C; every group uses offsets far below
	 * 0x1000, so no code collides with one from another group.
	 */
	final public static int MSG_CONNECTION_START_SEARCH 		= 0x1000 + 0x0000;

	final public static int MSG_CONNECTION_SEARCH_STARTED		= 0x1000 + 0x0001;
	final public static int MSG_CONNECTION_CANCEL_SEARCH		= 0x1000 + 0x0002;

	final public static int MSG_CONNECTION_SHOW_NEW_DEVICE		= 0x1000 + 0x0003;
	final public static int MSG_CONNECTION_SEARCH_FINISH		= 0x1000 + 0x0004;
	final public static int MSG_CONNECTION_CONNECT_ERROR		= 0x1000 + 0x0005;
	final public static int MSG_CONNECTION_CONNECTED			= 0x1000 + 0x0006;
	final public static int MSG_CONNECTION_DISCONNECT_DEVICE	= 0x1000 + 0x0007;
	final public static int MSG_CONNECTION_DEVICE_DISCONNECTED	= 0x1000 + 0x0008;
	final public static int MSG_CONNECTION_START_COM			= 0x1000 + 0x0009;
	final public static int MSG_CONNECTION_PAIR_FAILED			= 0x1000 + 0x000a;
	final public static int MSG_CONNECTION_CONNECT_DEVICE		= 0x1000 + 0x000b;
	final public static int MSG_CONNECTION_BLE_UNSUPPORTED		= 0x1000 + 0x000C;// 手机不支持ble蓝牙的提示

	final public static int MSG_UPGRADE_START 					= 0x4000 + 0x0000;
	final public static int MSG_UPGRADE_START_TIMEOUT			= 0x4000 + 0x0001;
	final public static int MSG_UPGRADE_CANCEL_TIMEOUT			= 0x4000 + 0x0002;

	/**
	 * FINISH is 0x4004 and STARTED 0x4003 despite the declaration order; receivers match on the
	 * value, not the order.
	 */
	final public static int MSG_UPGRADE_FINISH 					= 0x4000 + 0x0004;
	final public static int MSG_UPGRADE_STARTED					= 0x4000 + 0x0003;
	final public static int MSG_UPGRADE_ERROR					= 0x4000 + 0x0005;
	final public static int MSG_UPGRADE_PROGRESS_CHANGED		= 0x4000 + 0x0006;	
	
	final public static int MSG_COMMUNICATION_SEND_COMMAND		= 0x2000 + 0x0000;
	final public static int MSG_COMMUNICATION_RECEIVE_COMMAND	= 0x2000 + 0x0001;
	final public static int MSG_COMMUNICATION_REQUEST_SN_VERSION = 0x2000 + 0x0002;
	final public static int MSG_COMMUNICATION_SHOW_HUD_TITLE = 0x2000 + 0x0003;
	final public static int MSG_COMMUNICATION_AUTO_SEND_COMMAND = 0x2000 + 0x0004;
	final public static int MSG_COMMUNICATION_ISCONNECT_COMMAND = 0x2000 + 0x0005;
	final public static int MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND = 0x2000 + 0x0006;
	final public static int MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND = 0x2000 + 0x0007;
	final public static int MSG_COMMUNICATION_TIMER_SET_COMMAND		= 0x2000 + 0x0008;
	final public static int MSG_COMMUNICATION_READID_COMMAND	= 0x2000 + 0x0009;
	final public static int MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND = 0x2000 + 0x000a;
	final public static int MSG_COMMUNICATION_MODIFY_CODE_COMMAND = 0x2000 + 0x000b;
	final public static int MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND = 0x2000 + 0x000c;
	final public static int MSG_COMMUNICATION_ERROR_STATUS = 0x2000+0X000d;
	final public static int MSG_COMMUNICATION_DATA_SYNC = 0x2000+0X000e;
	final public static int MSG_COMMUNICATION_PEEDING = 0x2000+0X000f;
	final public static int MSG_COMMUNICATION_START_TESTING = 0x2000+0X0010;
	final public static int MSG_COMMUNICATION_UPLOAD_DATAS = 0x2000 + 0x0011;

	final public static int MSG_TIMER_TICK_200MS 				= 0x8000 + 0x0000;
	final public static int MSG_TIMER_TICK_1S 					= 0x8000 + 0x0001;
	final public static int MSG_TIMER_TICK_20S					= 0x8000 + 0x0002;

	/**
	 * Bundle keys the receiver must read with: strings under REVSTR_STR, byte arrays under
	 * REVBUF_STR, and ints, Serializable objects and lists all under REVARG_STR, so the message
	 * code has to tell the receiver which getter to use.
	 */
	final public static String REVSTR_STR 						= "msgstr";
	final public static String REVBUF_STR 						= "msgbuf";
	final public static String REVARG_STR 						= "msgarg";

	private static Handler handler = null;
	
	/**
	 * Must run before any sendMsg; while the field is still null every overload throws
	 * NullPointerException at obtainMessage.
	 */
	public static void setHandler(Handler h) {
		handler = h;
	}
	
	public static void sendMsg(int msgType) {
		// Reads the field once so that obtaining and sending use the same Handler even if
		// setHandler runs in between.
		Handler localHandler = handler;
		Message msg = localHandler.obtainMessage(msgType);
		localHandler.sendMessage(msg);
	}
	
	public static void sendMsg(int msgType, String remsg) {
		Bundle b = new Bundle();
		b.putString(REVSTR_STR, remsg);
		Message m = handler.obtainMessage(msgType);
		m.setData(b);
		handler.sendMessage(m);
	}

	public static void sendMsg(int msgType, byte [] remsg) {
		Bundle b = new Bundle();
		b.putByteArray(REVBUF_STR, remsg);
		Message m = handler.obtainMessage(msgType);
		m.setData(b);
		handler.sendMessage(m);
	}

	public static void sendMsg(int msgType, int remsg) {
		Bundle b = new Bundle();
		b.putInt(REVARG_STR, remsg);
		Message m = handler.obtainMessage(msgType);
		m.setData(b);
		handler.sendMessage(m);
	}
	
	public static void sendMsg(int msgType, Serializable remsg) {
		Bundle b = new Bundle();
		b.putSerializable(REVARG_STR, remsg);
		Message m = handler.obtainMessage(msgType);
		m.setData(b);
		handler.sendMessage(m);
	}
	/**
	 * An ArrayList<Serializable> argument binds here as the more specific overload, while lists of
	 * other element types such as ArrayList<BloodSugarData> go to the Serializable one; both store
	 * the list the same way under REVARG_STR.
	 */
	public static void sendMsg(int msgType, ArrayList<Serializable> remsg) {
		Bundle b = new Bundle();
		b.putSerializable(REVARG_STR, remsg);
		Message m = handler.obtainMessage(msgType);
		m.setData(b);
		handler.sendMessage(m);
	}
}
