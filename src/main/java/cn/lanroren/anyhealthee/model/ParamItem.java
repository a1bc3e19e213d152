/*
 * Describes one parameter as a Serializable mutable bean with name, field, code, unit and icon
 * values; each accessor reads or writes one private field.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class ParamItem implements Serializable {
	private String name;
	private String field;
	private String codeName;
	/**
	 * The only int field; it reads 0 until setCodeValue is called.
	 */
	private int codeValue;
	private String codeType;
	private String unit;
	private String icon;
	
	
	public String getCodeName() {
		return codeName;
	}
	public String getCodeType() {
		return codeType;
	}
	public int getCodeValue() {
		return codeValue;
	}
	/**
	 * getFiled and setFiled are the accessors for the field named field; callers must use that
	 * spelling.
	 */
	public String getFiled() {
		return field;
	}
	public String getIcon() {
		return icon;
	}
	public String getName() {
		return name;
	}
	public String getUnit() {
		return unit;
	}
	public void setCodeName(String codeName) {
		this.codeName = codeName;
	}
	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}
	public void setCodeValue(int codeValue) {
		this.codeValue = codeValue;
	}
	public void setFiled(String filed) {
		this.field = filed;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}

	
}
