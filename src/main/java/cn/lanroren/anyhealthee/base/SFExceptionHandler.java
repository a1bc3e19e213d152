package cn.lanroren.anyhealthee.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class SFExceptionHandler implements Thread.UncaughtExceptionHandler{
	Context context;
	public SFExceptionHandler(Context context){
		this.context=context;
	}	

	public void uncaughtException(Thread t, Throwable e) {
		MobclickAgent.reportError(context, e);
	}
}
