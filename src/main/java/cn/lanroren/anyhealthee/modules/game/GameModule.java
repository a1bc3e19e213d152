/*
 * A menu module for the game screens. Open sends a logged-in user to GameCompanyActivity and
 * anyone else to LoginActivity, and init caches the HealthApp from the activity's application.
 */
package cn.lanroren.anyhealthee.modules.game;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;

public class GameModule implements Imodule {
    BaseActivity activity;
    private HealthApp app;

    public GameModule(BaseActivity activity){
        this.activity=activity;
    }
    @Override
    public void Open(String menuid,int legalitycheck) {
        if (activity.isLogin()){
            activity.gotoActivity(GameCompanyActivity.class);
        }else {
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init() {
        app = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {

    }
}
