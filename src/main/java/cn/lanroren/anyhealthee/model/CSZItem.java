/*
 * One ranking row: customer nickname, photo id, the ints bsdf and bspm, accumulated points, a user
 * id, a row id, and flags for the logged-in user and the initiator.
 */
package cn.lanroren.anyhealthee.model;

/**
 * 排行
 */
public class CSZItem {
	private String customerName;// 客户昵称
	private String photoId;// 头像编号
	private int bsdf;
	private int bspm;
	private int points;// 累计积分
	private boolean self;// 是否为登录用户
	private String userId;
	private int rowId;
	private boolean initiatorFlag;

	public String getKHNC() {
		return customerName;
	}

	public String getPhotoID() {
		return photoId;
	}

	public int getiBSDF() {
		return bsdf;
	}

	public int getiBSPM() {
		return bspm;
	}

	/**
	 * iJLJF maps to points, iRowID to rowId, sUID to userId and FQRBZ to initiatorFlag, so the
	 * accessor names differ from the field names.
	 */
	public int getiJLJF() {
		return points;
	}

	public int getiRowID() {
		return rowId;
	}

	public String getsUID() {
		return userId;
	}

	public boolean isFQRBZ() {
		return initiatorFlag;
	}

	public boolean isSELF() {
		return self;
	}

	public void setFQRBZ(boolean fQRBZ) {
		initiatorFlag = fQRBZ;
	}

	public void setKHNC(String kHNC) {
		customerName = kHNC;
	}

	public void setPhotoID(String photoID) {
		photoId = photoID;
	}

	public void setSELF(boolean SELF) {
		self = SELF;
	}

	public void setiBSDF(int iBSDF) {
		bsdf = iBSDF;
	}

	public void setiBSPM(int iBSPM) {
		bspm = iBSPM;
	}

	public void setiJLJF(int iJLJF) {
		points = iJLJF;
	}

	public void setiRowID(int iRowID) {
		rowId = iRowID;
	}

	public void setsUID(String sUID) {
		userId = sUID;
	}
}
