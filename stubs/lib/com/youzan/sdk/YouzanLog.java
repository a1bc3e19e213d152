/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.YouzanLog (SDK not served by Maven
 * Central): writes to the Android log under the tag the present SDK files use.
 */
package com.youzan.sdk;

import android.util.Log;

public class YouzanLog {

    private static final String TAG = "YzSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
