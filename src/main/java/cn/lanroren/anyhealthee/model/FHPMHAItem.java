/*
 * Serializable follow-up record with an id, user name, processing time and health advice; CLSJ
 * maps to processTime, HFID to hfId, JKYJ to healthAdvice and YHXM to userName.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class FHPMHAItem implements Serializable {
	private String hfId;// 回访编号
	private String userName;// 用户姓名
	private String processTime;// 处理时间
	private String healthAdvice;// 健康意见

	public String getCLSJ() {
		return processTime;
	}

	public String getHFID() {
		return hfId;
	}

	public String getJKYJ() {
		return healthAdvice;
	}

	public String getYHXM() {
		return userName;
	}

	public void setCLSJ(String cLSJ) {
		processTime = cLSJ;
	}

	public void setHFID(String hFID) {
		hfId = hFID;
	}

	public void setJKYJ(String jKYJ) {
		healthAdvice = jKYJ;
	}

	public void setYHXM(String yHXM) {
		userName = yHXM;
	}

}
