/*
 * Opens DREWebViewActivity when Open gets request 1. Logged-in users get the URL passed through
 * SFUrlUtil.DisposeURLParam with the guid stored in "SFAnyhealthEE" preferences; others are sent
 * to LoginActivity. init and unInit do nothing.
 */
package cn.lanroren.anyhealthee.web;

import android.content.Intent;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.util.SFUrlUtil;

public class DREWebModule implements Imodule {
    BaseActivity activity;
    ShareUtil shareUtil;

    public DREWebModule(MainActivity activity) {
        this.activity = activity;
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
    }

    @Override
    public void init() {

    }

    @Override
    public void Open(String url, int request) {
        // Any request value other than 1 is ignored without opening anything.
        if (request == 1) {
            if (activity.isLogin()) {
                Intent intent = new Intent(activity, DREWebViewActivity.class);
                intent.putExtra("url", SFUrlUtil.DisposeURLParam(url, shareUtil.getStringValue("guid", "")));
                activity.startActivity(intent);
            } else {
                activity.gotoActivity(LoginActivity.class);
            }
        }
    }

    @Override
    public void unInit() {

    }
}
