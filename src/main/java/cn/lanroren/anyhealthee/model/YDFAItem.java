/*
 * Holds one sport plan for a member: member id, plan code, sport time and comment, plan flag and
 * name, last date and submit count. It carries SSFAItem's fields, with sport time and comment in
 * place of category. The two classes share no common type.
 */
package cn.lanroren.anyhealthee.model;

public class YDFAItem {

	private String memberId; // sMID 客户编号
	private String planCode; // sFDBH 方案代码
	/**
	 * Held as a string, so its format is whatever the setter was given.
	 */
	private String sportTime; // sYDSJ 运动时间
	private String sportComment; // sYDPL 运动评论
	private String planFlag; // sFABZ 方案标志
	private String planName; // sFAMC 方案名称
	private String lastDate; // sZHRQ 最后日期
	/**
	 * Starts at 0 and changes only through setiTJCS.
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

	public String getsYDPL() {
		return sportComment;
	}

	public String getsYDSJ() {
		return sportTime;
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

	public void setsYDPL(String sportComment) {
		this.sportComment = sportComment;
	}

	public void setsYDSJ(String sportTime) {
		this.sportTime = sportTime;
	}

	public void setsZHRQ(String lastDate) {
		this.lastDate = lastDate;
	}
}
