/*
 * One evaluation row: a name, the two string values cValue and dValue, a unit and the bHigh flag;
 * each accessor reads or writes its field unchanged.
 */
package cn.lanroren.anyhealthee.model;

public class FHPItem {
	private String name;// 评测项目名称
	private String cValue;
	private String dValue;
	private String unit;// 单位
	/**
	 * Only stored here; this class never compares cValue or dValue to set it.
	 */
	private boolean bHigh;

	public boolean getBHigh() {
		return bHigh;
	}

	public String getCValue() {
		return cValue;
	}

	public String getDValue() {
		return dValue;
	}

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public void setBHigh(boolean bHigh) {
		this.bHigh = bHigh;
	}

	public void setCValue(String cValue) {
		this.cValue = cValue;
	}

	public void setDValue(String dValue) {
		this.dValue = dValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

}
