/*
 * Routes the biological-age feature: Open sends a logged-in user to BioAgePartActivity and anyone
 * else to LoginActivity. init creates a ShareUtil for "SFAnyhealthEE" and caches the HealthApp
 * instance, but Open reads neither.
 */
package cn.lanroren.anyhealthee.modules.bioage;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;

public class BioAgeModule implements Imodule {
    BaseActivity activity;
    ShareUtil shareUtil;
    private HealthApp healthApp;

    public BioAgeModule(BaseActivity activity) {
        this.activity = activity;
    }
    @Override
    public void Open(String appId, int flag) {
        //链接到 “生理年龄评估" 界面
        Class c;
        // appId and flag are ignored; login state alone picks the target screen.
        Boolean bIsLogin = activity.isLogin();
        if (bIsLogin)
            c = BioAgePartActivity.class;
        else c = LoginActivity.class;
        activity.gotoActivity(c);
    }


    @Override
    public void init() {
        //初始化环境
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        healthApp = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {
    }
}
