package com.dortano.Impl;

/**
 * Stand-in for the Dortano BG-meter SDK's reading callback (SDK not available). Status codes as
 * SN_MainHandler sends them: 1 test finished, 2 meter authenticated, 3 result received, 4/5 meter
 * shut down.
 */
public interface SC_CurrentDataCallBack<T> {
	void onStatusChange(int status);
	void onReceiveSyncData(T data);
	void onReceiveSucess(T data);
}
