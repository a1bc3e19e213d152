/*
 * Holds one posted comment on a game topic as plain mutable state: topic id, text, post time,
 * poster nickname and photo path. Each accessor is named after the short code in the field's
 * trailing comment, not after the field name.
 */
package cn.lanroren.anyhealthee.model;

public class RGameCommentItem {
	private int gameTopicId; // GTID 专题编号
	private String content; // ZTNR 专题内容
	private String postTime; // FTSJ 发贴时间
	private String nickname; // KHNC 客户昵称
	/**
	 * Stored exactly as given; this class does not join it to any base path.
	 */
	private String photo; // PHOTO 头像相对路径

	public int getiGTID() {
		return gameTopicId;
	}

	public String getsFTSJ() {
		return postTime;
	}

	public String getsKHNC() {
		return nickname;
	}

	public String getsPHOTO() {
		return photo;
	}

	public String getsZTNR() {
		return content;
	}

	public void setiGTID(int gameTopicId) {
		this.gameTopicId = gameTopicId;
	}

	public void setsFTSJ(String postTime) {
		this.postTime = postTime;
	}

	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}

	public void setsPHOTO(String photo) {
		this.photo = photo;
	}

	public void setsZTNR(String content) {
		this.content = content;
	}
}
