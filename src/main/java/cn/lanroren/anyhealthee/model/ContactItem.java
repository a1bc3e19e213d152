/*
 * Holds one contact's name, photo bytes, last chat time and a selected flag; PCODE reads and
 * writes the photo byte array itself, not a copy.
 */
package cn.lanroren.anyhealthee.model;

public class ContactItem {
	private String contactName;// 联系人姓名
	private byte[] photo;// 头像信息
	private String historyTime;// 历史聊天时间
	private boolean selected;// 是否选中

	public String getLSSJ() {
		return historyTime;
	}

	public String getLXXM() {
		return contactName;
	}

	public byte[] getPCODE() {
		return photo;
	}

	public boolean isSELECT() {
		return selected;
	}

	public void setLSSJ(String lSSJ) {
		historyTime = lSSJ;
	}

	public void setLXXM(String lXXM) {
		contactName = lXXM;
	}

	public void setPCODE(byte[] pCODE) {
		photo = pCODE;
	}

	public void setSELECT(boolean sELECT) {
		selected = sELECT;
	}

}
