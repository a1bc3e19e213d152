/*
 * Serializable exercise attributes: a string mid, an int exercise id, a name, an int type, the
 * float coefficient xhxs, an int exercise time and int calories; each accessor returns its field
 * unchanged.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class ExerciseAttr implements Serializable {
	private String mid ;
	private int ydId; //运动ID
	private String ydmc;  // 运动名称
	private int ydlx ; //运动类型
	private float xhxs ; // 耗能系数
	private int ydsj ; //运动时间
	private int sportKcal; //消耗大卡

	public String getMID() {
		return mid;
	}
	
	/**
	 * sportKcal is an int set by the caller; nothing here derives it from xhxs or ydsj.
	 */
	public int getSportKcal() {
		return sportKcal;
	}
	
	public float getXHXS() {
		return xhxs;
	}

	public int getYDID() {
		return ydId;
	}
	
	public int getYDLX() {
		return ydlx;
	}

	public String getYDMC() {
		return ydmc;
	}

	public int getYDSJ() {
		return ydsj;
	}

	public void setMID(String mid) {
		this.mid = mid ;
	}
	
	public void setSportKcal(int sportKcal) {
		this.sportKcal = sportKcal;
	}
	
	public void setXHXS(float xHXS) {
		xhxs = xHXS;
	}

	public void setYDID(int yDID) {
		ydId = yDID;
	}
	
	public void setYDLX(int yDLX) {
		ydlx = yDLX;
	}

	public void setYDMC(String yDMC) {
		ydmc = yDMC;
	}

	public void setYDSJ(int yDSJ) {
		ydsj = yDSJ;
	}
}
