/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent (not usable from
 * Maven Central at run time). Only the members the app calls; nothing is sent anywhere: errors go
 * to the device log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    /** Ends the signed-in profile of the statistics session; the stand-in keeps no profile. */
    public static void onProfileSignOff() {
        Log.i(TAG, "profile sign-off");
    }

    public static void reportError(Context context, Throwable error) {
        Log.e(TAG, "reported error", error);
    }
}
