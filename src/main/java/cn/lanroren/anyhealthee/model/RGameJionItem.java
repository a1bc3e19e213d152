/*
 * Holds one game a customer can join or has joined: id, name, description, icon, owner nickname,
 * join-verify and record flags, a charge code, and member count and limit. It shares most fields
 * with RGameItem but adds chargeFlag. It lacks that class's status code, unit, self and checked
 * fields, so moving data between the two means copying values one by one.
 */
package cn.lanroren.anyhealthee.model;

public class RGameJionItem {
	private int gameId; // gpid 游戏编号
	private String gameName; // gname 游戏名称
	private String description; // gdesc 游戏描述
	private String icon; // ICON 游戏图标
	private String nickname; // KHNC 客户昵称
	private boolean joinVerify; // JRYZ 参与验证标志
	private boolean recordFlag; // RZBZ 入账标志
	/**
	 * Kept as an int code, unlike the two boolean flags above it, and this class attaches no
	 * meaning to its values.
	 */
	private int chargeFlag; // SFBZ 收费标志
	private int memberCount; // CYSL 参与数量
	private int memberLimit; // SLXZ 数量限制

	public boolean getbJRYZ() {
		return joinVerify;
	}

	public boolean getbRZBZ() {
		return recordFlag;
	}

	public int getiCYSL() {
		return memberCount;
	}

	public int getiGPID() {
		return gameId;
	}

	public int getiSFBZ() {
		return chargeFlag;
	}

	public int getiSLXZ() {
		return memberLimit;
	}

	public String getsGDESC() {
		return description;
	}

	public String getsGNAME() {
		return gameName;
	}

	public String getsICON() {
		return icon;
	}

	public String getsKHNC() {
		return nickname;
	}

	public void setbJRYZ(boolean joinVerify) {
		this.joinVerify = joinVerify;
	}

	public void setbRZBZ(boolean recordFlag) {
		this.recordFlag = recordFlag;
	}

	public void setiCYSL(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setiGPID(int gameId) {
		this.gameId = gameId;
	}

	public void setiSFBZ(int chargeFlag) {
		this.chargeFlag = chargeFlag;
	}

	public void setiSLXZ(int memberLimit) {
		this.memberLimit = memberLimit;
	}

	public void setsGDESC(String description) {
		this.description = description;
	}

	public void setsGNAME(String gameName) {
		this.gameName = gameName;
	}

	public void setsICON(String icon) {
		this.icon = icon;
	}

	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}
}
