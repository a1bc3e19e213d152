package com.dortano.Impl;

/**
 * Stand-in for the Dortano BG-meter SDK's search callback (SDK not available): one call per
 * device found.
 */
public interface SC_BlueToothSearchCallBack<T> {
	void onBlueToothSeaching(T device);
}
