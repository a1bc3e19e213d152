/*
 * Opens the body-check module through Imodule. Open sends a logged-in user to BodyCheckActivity
 * and anyone else to LoginActivity, ignoring both of its arguments. init creates a ShareUtil for
 * "SFAnyhealthEE" and keeps the HealthApp instance, and unInit does nothing.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;

public class BodyCheckModule implements Imodule
{
	BaseActivity activity;

	ShareUtil shareUtil;
	private HealthApp app;


	public BodyCheckModule(BaseActivity activity)
	{

		this.activity=activity;
	}

	@Override
	public void Open(String SCRQ, int todayAssessCnt)
	{

		if(activity.isLogin()){
			activity.gotoActivity(BodyCheckActivity.class);//进入检查结果页
		}else {
			activity.gotoActivity(LoginActivity.class);
		}



	}

	@Override
	public void init()
	{

		
		shareUtil=new ShareUtil(activity, "SFAnyhealthEE");
		app = (HealthApp) activity.getApplication();
	}

	@Override
	public void unInit()
	{
	}

}
