package com.chronocloud.ryfibluetoothlibrary.listener;

import android.content.Context;
import android.content.Intent;

import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.entity.User;

import java.util.List;

/**
 * Stand-in for the Chronocloud scale SDK's event interface (SDK not available). State codes are 0
 * for success. The stand-in's BluetoothOpration calls onConnectSuccess, onDisconnected,
 * onPureGuestMode, onSelectUserScale(int), onWeight and onTestDataInfo; the other events belong
 * to scale functions the app does not use.
 */
public interface BluetoothOprationCallback {
	void onWeight(int type, double weight);
	void onConnectSuccess(Context context, Intent intent);
	void onDisconnected(Context context, Intent intent);
	void onPureGuestMode(int state);
	void onQuitPureGuestMode(int state);
	void onSelectUserScale(int state);
	void onSelectUserScale(List<TestDataInfo> list);
	void onGetUserInfo(User user);
	void onSelectAllUser(Context context, Intent intent, List<User> list);
	void onCreateNewUser(int state);
	void onTestDataInfo(TestDataInfo testDataInfo);
	void onDeleteUserScale(int state);
	void onResetScaleParam(int state);
	void onZero(int state);
	void onDeleteUser(int state);
	void onUpdateUser(int state);
	void onReadMacAddress(String address);
	void onUserIsExist(int state);
	void onWriteNumber(int state);
	void onReadNumber(String number);
}
