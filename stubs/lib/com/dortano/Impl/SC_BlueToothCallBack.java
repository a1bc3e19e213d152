package com.dortano.Impl;

/**
 * Stand-in for the Dortano BG-meter SDK's connect callback (SDK not available).
 * status 16: connected and communicating; 17: the connection failed (SN_MainHandler).
 */
public interface SC_BlueToothCallBack {
	void onConnectFeedBack(int status);
}
