/*
 * Stand-in for the Youzan storefront SDK class com.youzan.sdk.Utils (SDK not served by Maven
 * Central). dealWAPWxPay claims WeChat pay links (weixin://) from the storefront page and hands
 * them to whatever app on the device opens them; every other URL is left to the WebView.
 */
package com.youzan.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class Utils {

    /**
     * Returns true when the URL was a WeChat link and so was handled here. When no app opens it,
     * notify shows a short message.
     */
    public static boolean dealWAPWxPay(Activity activity, String url, boolean notify) {
        if (url == null || !url.startsWith("weixin://")) {
            return false;
        }
        if (activity == null) {
            return true;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (notify) {
                Toast.makeText(activity, "未安装微信", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }
}
