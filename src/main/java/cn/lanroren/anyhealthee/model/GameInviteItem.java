/*
 * Represents one invitation candidate, combining a person's profile fields with game name,
 * description and join count, as a mutable bean. Each accessor touches a single private field, and
 * names do not match the fields, so getiCYSL returns joinCount and getsKHFZ returns group. The
 * selected flag is separate from the data fields and is changed only through setbSel.
 */
package cn.lanroren.anyhealthee.model;

public class GameInviteItem {
	
	private String uid;
	private String photo;
	private String remark;
	private String group;
	private String nickname;
	private String gameName;
	private String gameDesc;
	private int gender;
	/**
	 * region1 and region2 are two independent strings read by getsQY1 and getsQY2; nothing joins
	 * or orders them.
	 */
	private String region1;
	private String region2;
	private int joinCount;
	/**
	 * isMyGame uses getisMyGame and setisMyGame, while selected uses isbSel and setbSel; both
	 * default to false.
	 */
	private boolean isMyGame;
	private boolean selected;
	public int getiCYSL() {
		return joinCount;
	}
	public int getiKHXB() {
		return gender;
	}
	public boolean getisMyGame() {
		return isMyGame;
	}
	public String getsGDESC() {
		return gameDesc;
	}
	public String getsGNAME() {
		return gameName;
	}
	public String getsKHBZ() {
		return remark;
	}
	public String getsKHFZ() {
		return group;
	}
	public String getsKHNC() {
		return nickname;
	}
	public String getsPHOTO() {
		return photo;
	}
	public String getsQY1() {
		return region1;
	}
	public String getsQY2() {
		return region2;
	}
	public String getsUID() {
		return uid;
	}
	public boolean isbSel() {
		return selected;
	}
	public void setbSel(boolean selected) {
		this.selected = selected;
	}
	public void setiCYSL(int joinCount) {
		this.joinCount = joinCount;
	}
	public void setiKHXB(int gender) {
		this.gender = gender;
	}
	public void setisMyGame(boolean isMyGame) {
		this.isMyGame = isMyGame;
	}
	public void setsGDESC(String gameDesc) {
		this.gameDesc = gameDesc;
	}
	public void setsGNAME(String gameName) {
		this.gameName = gameName;
	}
	public void setsKHBZ(String remark) {
		this.remark = remark;
	}
	public void setsKHFZ(String group) {
		this.group = group;
	}
	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}
	public void setsPHOTO(String photo) {
		this.photo = photo;
	}
	public void setsQY1(String region1) {
		this.region1 = region1;
	}
	public void setsQY2(String region2) {
		this.region2 = region2;
	}
	public void setsUID(String uid) {
		this.uid = uid;
	}
	
	
}
