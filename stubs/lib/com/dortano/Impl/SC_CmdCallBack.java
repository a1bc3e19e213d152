package com.dortano.Impl;

/**
 * Stand-in for the Dortano BG-meter SDK's command-result callback (SDK not available).
 */
public interface SC_CmdCallBack {
	void onCmdFeedback(int result);
}
