/*
 * Module entry that opens the BP screen for a logged-in user and the login screen otherwise. init
 * sets the preferences wrapper and the app reference, Open relies on neither, and unInit does
 * nothing.
 */
package cn.lanroren.anyhealthee.modules.bp_mg;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;

public class BPModule implements Imodule {
    private HealthApp app;
    BaseActivity      activity;
    ShareUtil         shareUtil;


    public BPModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void init() {

        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        app = (HealthApp) activity.getApplication();

    }

    @Override
    public void Open(String strParam, int iType) {
        if (activity.isLogin()) {
            activity.gotoActivity(BPActivity.class);
        } else {
            activity.gotoActivity(LoginActivity.class);
        }

    }

    @Override
    public void unInit() {
    }


}
