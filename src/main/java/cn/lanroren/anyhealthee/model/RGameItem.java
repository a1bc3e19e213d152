/*
 * Holds one game's data for display and team management: id, name, description, icon, owner
 * nickname, member count and limit, join-verify and record flags, a status code, a unit, and
 * whether the game is the user's own. Each field is read and written only through a get/set pair
 * named after the short code in its trailing comment. The class does no checks and derives no
 * values.
 */
package cn.lanroren.anyhealthee.model;

public class RGameItem {

	private int gameId; // gpid 游戏编号
	private String gameName; // gname 游戏名称
	private String description; // gdesc 游戏描述
	private String icon; // ICON 游戏图标
	private String nickname; // KHNC 客户昵称
	private boolean joinVerify; // JRYZ 参与验证标志
	private boolean recordFlag; // RZBZ 入账标志
	/**
	 * memberCount and memberLimit are stored independently, so nothing here keeps the count at or
	 * below the limit.
	 */
	private int memberCount; // CYSL 参与数量
	private int memberLimit; // SLXZ 数量限制
	/**
	 * flag and memberLimit are plain int codes that this class never interprets.
	 */
	private int flag; // iFLAG 状态标志

	private int unitId; // 单位编号
	private String unitName; // 单位名称

	/**
	 * Set from outside like the other fields; no code here compares nickname or ids to decide it.
	 */
	private boolean self; // bSELF 是否我的游戏

	/**
	 * Starts false and changes only through setbChecked, so a selection lasts only as long as this
	 * instance is kept.
	 */
	private boolean checked; // 在战队管理中被选择

	public boolean getbChecked() {
		return checked;
	}

	public boolean getbJRYZ() {
		return joinVerify;
	}

	public boolean getbRZBZ() {
		return recordFlag;
	}

	public boolean getbSELF() {
		return self;
	}

	public int getiCYSL() {
		return memberCount;
	}

	public int getiDWBH() {
		return unitId;
	}

	public int getiFLAG() {
		return flag;
	}

	public int getiGPID() {
		return gameId;
	}

	public int getiSLXZ() {
		return memberLimit;
	}

	public String getsDWMC() {
		return unitName;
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

	public void setbChecked(boolean checked) {
		this.checked = checked;
	}

	public void setbJRYZ(boolean joinVerify) {
		this.joinVerify = joinVerify;
	}

	public void setbRZBZ(boolean recordFlag) {
		this.recordFlag = recordFlag;
	}

	public void setbSELF(boolean self) {
		this.self = self;
	}

	public void setiCYSL(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setiDWBH(int unitId) {
		this.unitId = unitId;
	}

	public void setiFLAG(int flag) {
		this.flag = flag;
	}

	public void setiGPID(int gameId) {
		this.gameId = gameId;
	}

	public void setiSLXZ(int memberLimit) {
		this.memberLimit = memberLimit;
	}

	public void setsDWMC(String unitName) {
		this.unitName = unitName;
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
