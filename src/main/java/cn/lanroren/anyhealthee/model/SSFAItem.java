/*
 * Holds one plan assigned to a member: member id, plan code, flag, name, last date, category and
 * submit count. Dates and flags are plain strings stored as given, and each accessor is named
 * after the short code in the field's comment.
 */
package cn.lanroren.anyhealthee.model;

public class SSFAItem {

	private String memberId; // sMID 客户编号
	private String planCode; // sFDBH 方案代码
	private String planFlag; // sFABZ 方案标志
	private String planName; // sFAMC 方案名称
	private String lastDate; // sZHRQ 最后日期
	private String category; // sSSGX 隶属归属
	/**
	 * An int that starts at 0; no method here increments it, so it changes only through setiTJCS.
	 */
	private int submitCount; // iTJCS 提交次数

	public int getiTJCS() {
		return submitCount;
	}

	public String getsFABZ() {
		return planFlag;
	}

	public String getsFAMC() {
		return planName;
	}

	public String getsFDBH() {
		return planCode;
	}

	public String getsMID() {
		return memberId;
	}

	public String getsSSGX() {
		return category;
	}

	public String getsZHRQ() {
		return lastDate;
	}

	public void setiTJCS(int submitCount) {
		this.submitCount = submitCount;
	}

	public void setsFABZ(String planFlag) {
		this.planFlag = planFlag;
	}

	public void setsFAMC(String planName) {
		this.planName = planName;
	}

	public void setsFDBH(String planCode) {
		this.planCode = planCode;
	}

	public void setsMID(String memberId) {
		this.memberId = memberId;
	}

	public void setsSSGX(String category) {
		this.category = category;
	}

	public void setsZHRQ(String lastDate) {
		this.lastDate = lastDate;
	}
}
