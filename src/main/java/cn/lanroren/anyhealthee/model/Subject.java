/*
 * Holds one item of a SubjectType: a name, an int type and a whole-sync value stored as a String.
 * SubjectType.getDataItem finds items by name, so the name must be set before any lookup.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

/**
 * 项目数据实体
 */
public class Subject implements Serializable {
	private String name; // 项目名称
	private int type; // 项目类型
	private String whole; // 是否全部同步

	public String getIsWhole() {
		return whole;
	}

	public String getName() {
		return name;
	}

	public int getSjlx() {
		return type;
	}

	public void setIsWhole(String whole) {
		this.whole = whole;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSjlx(int type) {
		this.type = type;
	}
}
