/*
 * Caches one named value as a string with a long update time; GXSJ maps to updateTime and SJXM to
 * dataName.
 */
package cn.lanroren.anyhealthee.model;

/**
 * 缓存数据项
 */
public class CacheDataItem {
	private long updateTime;
	private String dataName;
	private String value;

	public long getGXSJ() {
		return updateTime;
	}

	public String getSJXM() {
		return dataName;
	}

	public String getValue() {
		return value;
	}

	public void setGXSJ(long gXSJ) {
		updateTime = gXSJ;
	}

	public void setSJXM(String sJXM) {
		dataName = sJXM;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
