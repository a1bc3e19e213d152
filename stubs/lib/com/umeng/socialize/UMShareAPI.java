/*
 * Stand-in for the Umeng social SDK class com.umeng.socialize.UMShareAPI (SDK not served by Maven
 * Central). There is no QQ/WeChat service behind it: doOauthVerify (sign-in) and getPlatformInfo
 * answer the listener with an identity made here for the platform (an openid stable for the
 * platform, this app and this device, a unionid stable for the platform and device, and a screen
 * name, and an avatar address, the picture "AVATAR" of the stand-in server's seed media); sign-in adds a fresh
 * access and refresh token. deleteOauth completes at once.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.UUID;

public class UMShareAPI {

    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_PROFILE = 2;
    private static final int ACTION_AUTH = 0;
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("openid", openId(activity, platform));
        data.put("access_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        data.put("expires_in", "7200");
        data.put("scope", platform == SHARE_MEDIA.WEIXIN ? "snsapi_userinfo" : "get_user_info");
        listener.onComplete(platform, ACTION_AUTH, data);
    }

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
        String openId = openId(activity, platform);
        String screenName = platform.name().toLowerCase() + "_" + openId.substring(0, 6);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("openid", openId);
        data.put("unionid", hash(platform.name() + "/" + device(activity)));
        data.put("screen_name", screenName);
        data.put("nickname", screenName);
        data.put("iconurl", cn.lanroren.base.util.Constant.ServerRoot + "media?id=AVATAR");
        listener.onComplete(platform, ACTION_GET_PROFILE, data);
    }

    private static String device(Activity activity) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return device == null ? "" : device;
    }

    private static String openId(Activity activity, SHARE_MEDIA platform) {
        return hash(platform.name() + "/" + activity.getPackageName() + "/" + device(activity));
    }

    private static String hash(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(Charset.forName("UTF-8"))).toString().replace("-", "");
    }
}
