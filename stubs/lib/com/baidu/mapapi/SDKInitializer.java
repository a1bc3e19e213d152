/*
 * Stand-in for the Baidu map SDK class com.baidu.mapapi.SDKInitializer (SDK and its native
 * libraries not served by Maven Central). The stand-in map needs no engine, key or network, so
 * there is nothing to initialise.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
