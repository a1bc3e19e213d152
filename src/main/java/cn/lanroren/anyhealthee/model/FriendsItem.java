/*
 * Holds one person entry with profile fields, a remark and a selection flag, as a mutable bean in
 * which each getter returns one private field and each setter overwrites it without checks.
 * Accessor names differ from the fields, so getiKHXB reads gender and getsTJSJ reads addTime; map
 * them by their bodies.
 */
package cn.lanroren.anyhealthee.model;

public class FriendsItem {
	
	private String uid;
	private String photo;
	private int gender;
	private String nickname;
	private String remark;
	private int zbxjl;
	private String region;
	private String addTime;
	/**
	 * Defaults to false until setbSel is called; unlike the other fields it has an is-style
	 * getter, isbSel.
	 */
	private boolean selected;
	
	public int getiKHXB() {
		return gender;
	}
	public int getiZBXJL() {
		return zbxjl;
	}
	public String getsKHBZ() {
		return remark;
	}
	public String getsKHNC() {
		return nickname;
	}
	public String getsPHOTO() {
		return photo;
	}
	public String getsQY() {
		return region;
	}
	public String getsTJSJ() {
		return addTime;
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
	public void setiKHXB(int gender) {
		this.gender = gender;
	}
	public void setiZBXJL(int zbxjl) {
		this.zbxjl = zbxjl;
	}
	public void setsKHBZ(String remark) {
		this.remark = remark;
	}
	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}
	public void setsPHOTO(String photo) {
		this.photo = photo;
	}
	public void setsQY(String region) {
		this.region = region;
	}
	public void setsTJSJ(String addTime) {
		this.addTime = addTime;
	}
	public void setsUID(String uid) {
		this.uid = uid;
	}
	
}
