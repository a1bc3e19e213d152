/*
 * Serializable summary of one conversation: the other user's id, nickname, photo, int gender,
 * unread count, last chat time and content, and total chat count.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

/**
 * 
 * 聊天记录子项
 */
public class Conversation implements Serializable {
	private String userId;// 用户编号
	private String customerName;// 客户昵称
	private String photo;// 头像
	private int customerGender;// 客户性别
	private int unreadCount;// 未读数量
	private String lastChatTime;// 最后聊天时间
	private int chatCount;// 累计聊天记录数
	private String lastChatContent;// 最后一句话

	public int getCHATCOUNT() {
		return chatCount;
	}

	/**
	 * KHNC maps to customerName and KHXB to customerGender, an int whose values are not
	 * interpreted here.
	 */
	public String getKHNC() {
		return customerName;
	}

	public int getKHXB() {
		return customerGender;
	}

	public String getPHOTO() {
		return photo;
	}

	public String getUID() {
		return userId;
	}

	/**
	 * WDSL maps to unreadCount, ZHNR to lastChatContent and ZHSJ to lastChatTime.
	 */
	public int getWDSL() {
		return unreadCount;
	}

	public String getZHNR() {
		return lastChatContent;
	}

	public String getZHSJ() {
		return lastChatTime;
	}

	public void setCHATCOUNT(int cHATCOUNT) {
		chatCount = cHATCOUNT;
	}

	public void setKHNC(String kHNC) {
		customerName = kHNC;
	}

	public void setKHXB(int kHXB) {
		customerGender = kHXB;
	}

	public void setPHOTO(String pHOTO) {
		photo = pHOTO;
	}

	public void setUID(String uID) {
		userId = uID;
	}

	public void setWDSL(int wDSL) {
		unreadCount = wDSL;
	}

	public void setZHNR(String zHNR) {
		lastChatContent = zHNR;
	}

	public void setZHSJ(String zHSJ) {
		lastChatTime = zHSJ;
	}

}
