/*
 * Serializable value object for one blood sugar reading: glucose value, temperature, a code byte,
 * creation time, a data number and a history marker kept as text, each set and read through plain
 * accessors with no validation.
 */
package com.dortano.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * Being Serializable lets a reading, or an ArrayList of readings, travel in a message Bundle
 * through SN_MainMsg.sendMsg.
 */
public class BloodSugarData implements Serializable{
	private float temperature;
	private String isHistory;
	private float bloodSugarValue;
	private byte code;
	private Date creatTime;
	private int dataNum;
	public float getBloodSugarValue() {
		return bloodSugarValue;
	}
	public byte getCode() {
		return code;
	}
	public Date getCreatTime() {
		return creatTime;
	}
	public int getDataNum() {
		return dataNum;
	}
	public String getIsHistory() {
		return isHistory;
	}
	public float getTemperature() {
		return temperature;
	}
	public void setBloodSugarValue(float bloodSugarValue) {
		this.bloodSugarValue = bloodSugarValue;
	}
	public void setCode(byte code) {
		this.code = code;
	}
	/**
	 * Keeps the caller's Date object itself, so later changes to that object show through
	 * getCreatTime.
	 */
	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}
	public void setDataNum(int dataNum) {
		this.dataNum = dataNum;
	}
	public void setIsHistory(String isHistory) {
		this.isHistory = isHistory;
	}
	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}
}
