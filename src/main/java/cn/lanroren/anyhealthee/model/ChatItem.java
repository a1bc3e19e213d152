/*
 * Serializable record of one chat message: sender user id, photo, notify parameters, content, send
 * time, an int message type, an int message id and a received flag.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

/**
 * 
 * 聊天信息类
 */
public class ChatItem implements Serializable{
	/**
	 * The UID accessors read and write userId.
	 */
	private String userId;
	private String photo;
	private String notifyParams;
	private String content;
	private String sendTime;
	private int messageType;
	private int msgId;
	private boolean received;

	/**
	 * MSGID reads msgId, and each setter below writes the same field its matching getter reads.
	 */
	public int getMSGID() {
		return msgId;
	}

	public String getPHOTO() {
		return photo;
	}

	/**
	 * TZCS maps to notifyParams, TZLX to messageType, TZNR to content and TZSJ to sendTime; SFBZ
	 * reads received.
	 */
	public String getTZCS() {
		return notifyParams;
	}

	public int getTZLX() {
		return messageType;
	}

	public String getTZNR() {
		return content;
	}

	public String getTZSJ() {
		return sendTime;
	}

	public String getUID() {
		return userId;
	}

	public boolean isSFBZ() {
		return received;
	}

	public void setMSGID(int mSGID) {
		msgId = mSGID;
	}

	public void setPHOTO(String pHOTO) {
		photo = pHOTO;
	}

	/**
	 * SFBZ sets received, the flag that isSFBZ returns.
	 */
	public void setSFBZ(boolean sFBZ) {
		received = sFBZ;
	}

	public void setTZCS(String tZCS) {
		notifyParams = tZCS;
	}

	public void setTZLX(int tZLX) {
		messageType = tZLX;
	}

	public void setTZNR(String tZNR) {
		content = tZNR;
	}

	public void setTZSJ(String tZSJ) {
		sendTime = tZSJ;
	}

	public void setUID(String uID) {
		userId = uID;
	}

}
