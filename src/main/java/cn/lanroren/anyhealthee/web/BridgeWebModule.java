/*
 * Opens a bridge web page in BridgeWebViewActivity for a logged-in user. Otherwise it sends the
 * user to LoginActivity. init and unInit do nothing.
 */
package cn.lanroren.anyhealthee.web;

import android.content.Intent;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;

//桥接Web模块
public class BridgeWebModule implements Imodule {
    BaseActivity activity;

    public BridgeWebModule(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init() {

    }


    @Override
    public void Open(String url, int way) {
        if(activity.isLogin()) {
            Intent intent = new Intent(activity, BridgeWebViewActivity.class);
            // The given url is appended directly to Constant.BridgeRoot with no separator added.
            intent.putExtra("url", Constant.BridgeRoot + url);
            activity.startActivity(intent);
        }else
            activity.gotoActivity(LoginActivity.class);
    }

    @Override
    public void unInit() {

    }
}
