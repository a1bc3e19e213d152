package com.dortano.Impl;

/**
 * Stand-in for the Dortano BG-meter SDK's history callback (SDK not available): the records of
 * one history frame with the frame's two counters (SN_ReceiveLib READ_HISTORY_RESULT).
 */
public interface SC_DataCallBack<T> {
	void onReceiveSucess(T data, int current, int total);
}
