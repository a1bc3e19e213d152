/*
 * Reports every uncaught exception to MobclickAgent, then passes it to the default handler
 * captured at construction, or kills the process and exits with status 10 when there was none or
 * it was this handler.
 */
package cn.lanroren.anyhealthee.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class SFExceptionHandler implements Thread.UncaughtExceptionHandler{
	Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;
	public SFExceptionHandler(Context context){
		this.context=context;
		this.defaultHandler=Thread.getDefaultUncaughtExceptionHandler();
	}	

	public void uncaughtException(Thread t, Throwable e) {
		MobclickAgent.reportError(context, e);
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(t, e);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
