package com.dortano.utils;

import android.util.Log;

/**
 * Stand-in for the Dortano BG-meter SDK's logger (SDK not available): writes to logcat.
 */
public class LogUtil {
	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
