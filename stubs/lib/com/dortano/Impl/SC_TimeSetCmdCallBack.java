package com.dortano.Impl;

import java.util.Date;

/**
 * Stand-in for the Dortano BG-meter SDK's clock-set callback (SDK not available).
 */
public interface SC_TimeSetCmdCallBack {
	void onTimeSetCmdFeedback(Date date);
}
