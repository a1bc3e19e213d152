/*
 * Carries one comment record as a mutable bean in which every accessor reads or writes a single
 * private field, so getsPLNR returns commentContent and getiPLID returns commentId.
 */
package cn.lanroren.anyhealthee.model;

public class GameCommentItem {
	
	private String commentContent;
	private String photo;
	private String nickname;
	private String commentTime;
	private int gender;
	/**
	 * Unset ints such as commentId and gender stay 0, so a 0 cannot be told apart from a value
	 * that was never written.
	 */
	private int commentId;
	
	public int getiKHXB() {
		return gender;
	}

	public int getiPLID() {
		return commentId;
	}

	public String getsKHNC() {
		return nickname;
	}

	public String getsPHOTO() {
		return photo;
	}

	public String getsPLNR() {
		return commentContent;
	}

	public String getsPLSJ() {
		return commentTime;
	}

	public void setiKHXB(int gender) {
		this.gender = gender;
	}

	public void setiPLID(int commentId) {
		this.commentId = commentId;
	}

	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}

	public void setsPHOTO(String photo) {
		this.photo = photo;
	}

	public void setsPLNR(String commentContent) {
		this.commentContent = commentContent;
	}
	
	public void setsPLSJ(String commentTime) {
		this.commentTime = commentTime;
	}

	
}
