package com.dortano.utils;

import android.content.Context;

/**
 * Stand-in for the Dortano BG-meter SDK's event notice helper (SDK not available). The SDK calls
 * it with its own progress texts ("开始搜索设备", "action:..."), some from worker threads; the
 * stand-in writes them to the log rather than showing them to the user.
 */
public class EventHandler {
	private static EventHandler instance = new EventHandler();

	public static EventHandler getInstance() {
		return instance;
	}

	public static void showToast(Context context, String msg) {
		LogUtil.log("EventHandler", msg);
	}
}
