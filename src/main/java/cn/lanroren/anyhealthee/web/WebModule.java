/*
 * Module entry that takes a query-style string and opens its url value in WebViewActivity,
 * requiring sign-in only when flag is 1.
 */
package cn.lanroren.anyhealthee.web;

import android.content.Intent;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.base.util.SFStringUtil;

import java.util.Hashtable;

public class WebModule implements Imodule {
    BaseActivity activity;

    public WebModule(MainActivity activity) {
        this.activity = activity;

    }

    @Override
    public void init() {

    }

    @Override
    public void unInit() {

    }

    @Override
    public void Open(String url, int flag) {
        // The argument is parsed as a query string and only its url value is passed on; with no
        // such key, the extra is null.
        Hashtable<String, String> parameters = SFStringUtil.parseQueryString(url);
        Intent intent;
        // With flag 1, a signed-out user is sent to the login screen and Open returns; any other
        // flag opens the page without checking login.
        if (flag == 1) {
            if (activity.isLogin()) {
                intent = new Intent(activity, WebViewActivity.class);
            } else {
                activity.gotoActivity(LoginActivity.class);
                return;
            }
        } else {
            intent = new Intent(activity, WebViewActivity.class);
        }
        intent.putExtra("url", parameters.get("url"));
        activity.startActivity(intent);
    }
}
