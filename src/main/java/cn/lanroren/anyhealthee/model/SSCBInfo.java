/*
 * Holds one product entry in a record: product id, name and picture, quantity with its unit as
 * text, a cost code with its text, and a meal-type code. It is Serializable and has no transient
 * fields, so every value here is included when it is serialized.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class SSCBInfo implements Serializable {

	private int productId; // CPID 产品编号
	private String productName; // CPMC 产品名称
	private String productPicture; // CPTP 产品图片
	private String unitText; // SLDW_Text 数量单位（文本）
	private int quantity; // SSSL 收纳数量
	/**
	 * itemCode and itemCodeText are set separately, so nothing keeps the text matched to the code;
	 * the same holds for quantity and unitText.
	 */
	private int itemCode; // SSCB 收纳成本代码
	private String itemCodeText; // SSCB_Text 收纳成本
	private int sequence; // SSXH 餐别代码

	public int getCPID() {
		return productId;
	}

	public String getCPMC() {
		return productName;
	}

	public String getCPTP() {
		return productPicture;
	}

	public String getSLDW_Text() {
		return unitText;
	}

	public int getSSCB() {
		return itemCode;
	}

	public String getSSCB_Text() {
		return itemCodeText;
	}

	public int getSSSL() {
		return quantity;
	}

	public int getSSXH() {
		return sequence;
	}

	public void setCPID(int productId) {
		this.productId = productId;
	}

	public void setCPMC(String productName) {
		this.productName = productName;
	}

	public void setCPTP(String productPicture) {
		this.productPicture = productPicture;
	}

	public void setSLDW_Text(String unitText) {
		this.unitText = unitText;
	}

	public void setSSCB(int itemCode) {
		this.itemCode = itemCode;
	}

	public void setSSCB_Text(String itemCodeText) {
		this.itemCodeText = itemCodeText;
	}

	public void setSSSL(int quantity) {
		this.quantity = quantity;
	}

	public void setSSXH(int sequence) {
		this.sequence = sequence;
	}
}
