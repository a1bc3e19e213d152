/*
 * Holds one customer entry for a game team: id, nickname, region, photo path, join and manager
 * flags, submit time and a selected flag. Every field is a plain value set through a setter. None
 * is transient, so serializing an instance carries the selected flag along with the rest.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class RGameHomeItem implements Serializable {
	private String userId; // UID 客户编号
	private String nickname; // KHNC 客户昵称
	private String region; // KHQY 客户区域
	private String photo; // Photo 客户头像相对路径
	private boolean joined; // bJoin 客户是否参与战队
	private boolean managerFlag; // bGLBZ 管理员标志
	private String submitTime; // TJSJ 提交时间
	/**
	 * Starts false for every new instance. Its accessors are isbSel and setbSel rather than a
	 * get/set pair like the other fields.
	 */
	private boolean selected;// 标志此条目是否被选中

	public boolean getbGLBZ() {
		return managerFlag;
	}

	public boolean getbJoin() {
		return joined;
	}

	public String getsKHNC() {
		return nickname;
	}

	public String getsKHQY() {
		return region;
	}

	public String getsPHOTO() {
		return photo;
	}

	public String getsTJSJ() {
		return submitTime;
	}

	public String getsUID() {
		return userId;
	}

	public void setbGLBZ(boolean managerFlag) {
		this.managerFlag = managerFlag;
	}

	public void setbJoin(boolean joined) {
		this.joined = joined;
	}

	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}

	public void setsKHQY(String region) {
		this.region = region;
	}

	public void setsPHOTO(String photo) {
		this.photo = photo;
	}

	public void setsTJSJ(String submitTime) {
		this.submitTime = submitTime;
	}

	public void setsUID(String userId) {
		this.userId = userId;
	}

	public boolean isbSel() {
		return selected;
	}

	public void setbSel(boolean b) {
		selected = b;
	}
}
