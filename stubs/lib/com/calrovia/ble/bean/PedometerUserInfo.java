package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PedometerTargetState;
import com.calrovia.ble.bean.constant.SexType;

/**
 * Stand-in for the Calrovia BLE SDK's pedometer user profile (SDK not available). LsBleManager
 * keeps it with the device; height is in metres (MyMambo divides centimetres by 100), weight in
 * kg.
 */
public class PedometerUserInfo {
	private String deviceId;
	private String macAddress;
	private float weight;
	private float height;
	private int age;
	private PedometerTargetState targetState;
	private int weekTargetSteps;
	private SexType userGender;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setTargetState(PedometerTargetState targetState) {
		this.targetState = targetState;
	}

	public void setWeekTargetSteps(int weekTargetSteps) {
		this.weekTargetSteps = weekTargetSteps;
	}

	public void setUserGender(SexType userGender) {
		this.userGender = userGender;
	}
}
