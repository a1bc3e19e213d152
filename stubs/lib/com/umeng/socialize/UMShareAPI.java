/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.UMShareAPI (SDK not served by Maven
 * Central). There is no QQ/WeChat service behind it: getPlatformInfo answers the listener with an
 * identity made here for the platform (an openid stable for the platform, this app and this
 * device, a unionid stable for the platform and device, and a screen name), and deleteOauth
 * completes at once.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (device == null) {
            device = "";
        }
        String openId = hash(platform.name() + "/" + activity.getPackageName() + "/" + device);
        String screenName = platform.name().toLowerCase() + "_" + openId.substring(0, 6);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("openid", openId);
        data.put("unionid", hash(platform.name() + "/" + device));
        data.put("screen_name", screenName);
        data.put("nickname", screenName);
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
