/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.utils.Log (SDK not served by Maven
 * Central): writes to the Android log.
 */
package com.umeng.socialize.utils;

public class Log {
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
