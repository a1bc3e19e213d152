/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.internal.SdkPrefs (SDK not served by
 * Maven Central): the storefront session values kept in the app's SharedPreferences file
 * "youzan_sdk".
 */
package com.youzan.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkPrefs {

    private static final String FILE = "youzan_sdk";
    private static Context appContext;

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Removes every stored value; does nothing before init. */
    public static void clear() {
        if (appContext != null) {
            appContext.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().apply();
        }
    }

    /** One entry per named header, its values joined with "; ". */
    public static Map<String, String> parseHeader(Map<String, List<String>> headers) {
        Map<String, String> result = new HashMap<String, String>();
        if (headers != null) {
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    result.put(entry.getKey(), TextUtils.join("; ", entry.getValue()));
                }
            }
        }
        return result;
    }

    public static Map<String, String> fromUserId(String youzanUserId) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("youzan_user_id", youzanUserId);
        return result;
    }

    /** Stores the values with this context, else the one from init; without either nothing is kept. */
    public static void save(Context context, Map<String, String> values) {
        Context target = context != null ? context : appContext;
        if (target == null || values == null) {
            return;
        }
        SharedPreferences.Editor editor = target.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
