/*
 * Opens the punch-card screen for a logged-in user and the login screen otherwise, through the
 * activity passed to the constructor.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;

public class PunchCardModule implements Imodule {
    private BaseActivity activity;

    public PunchCardModule(BaseActivity _activity) {
        activity = _activity;
    }

    @Override
    public void Open(String mString, int mInt) {
        if (activity.isLogin()) {
            activity.gotoActivity(PunchCardActivity.class);
        } else {
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init() {
    }
    @Override
    public void unInit() {
    }
}
