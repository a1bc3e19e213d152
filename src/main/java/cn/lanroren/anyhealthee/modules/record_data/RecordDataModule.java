/*
 * Module entry point for record data: Open sends a logged-in user to RecordDataActivity and anyone
 * else to LoginActivity, and ignores both arguments. init builds a ShareUtil over the
 * "SFAnyhealthEE" preferences and keeps the HealthApp. unInit does nothing.
 */
package cn.lanroren.anyhealthee.modules.record_data;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;

public class RecordDataModule implements Imodule {
    private HealthApp app;
    ShareUtil shareUtil;
    BaseActivity activity;

    public RecordDataModule(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void Open(String name, int methodIndex) {
        if (activity.isLogin())
            activity.gotoActivity(RecordDataActivity.class);
        else activity.gotoActivity(LoginActivity.class);
    }

    @Override
    public void init() {
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        // The cast throws unless the activity's Application is a HealthApp.
        app = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {

    }
}
