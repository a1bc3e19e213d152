/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.YouzanSDK (SDK not served by Maven
 * Central). Registration keeps the user as the current user and goes through the present
 * UserRegister, whose request the stand-in QueryRequest answers as failed (there is no storefront
 * service here), so the callback is called; logout clears the stored session through
 * UserRegister.clearSession.
 */
package com.youzan.sdk;

import android.content.Context;

import com.youzan.sdk.user.CurrentUser;
import com.youzan.sdk.user.UserRegister;

public class YouzanSDK {

    /** No Context is passed here, so nothing is stored for a successful answer; see SdkPrefs.save. */
    public static void asyncRegisterUser(YouzanUser user, Callback callback) {
        CurrentUser.getInstance().setUser(user);
        UserRegister.register(null, user, callback, null);
    }

    public static void userLogout(Context context) {
        UserRegister.clearSession(context);
    }
}
