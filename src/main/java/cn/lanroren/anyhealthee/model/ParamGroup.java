/*
 * Groups ParamItem entries with a name, an isWhole string, an int type and a type name; the class
 * and its items are Serializable.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParamGroup implements Serializable {
	
	private String name;
	private String isWhole;
	private int type;
	private String typeName;
	private List<ParamItem> items;
	
	public ParamGroup(){
		// Starts with an empty list so addDataItem works at once; setItems can later replace it,
		// even with null, after which addDataItem does nothing and getDataItem returns null.
		items = new ArrayList<ParamItem>();
	}
	
	public void addDataItem(ParamItem item) {
		if (items != null) {
			items.add(item);
		}
			
	}

	/**
	 * Returns the first item whose name equals itemName, or null; an item with a null name makes
	 * the equals call throw.
	 */
	public ParamItem getDataItem(String itemName) {
		ParamItem item = null;
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				item = items.get(i);
				if (item.getName().equals(itemName))
					return item;
			}
		}
		return null;
	}

	public String getIsWhole() {
		return isWhole;
	}

	public List<ParamItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	/**
	 * getSjlx and setSjlx read and write the field type.
	 */
	public int getSjlx() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setIsWhole(String isWhole) {
		this.isWhole = isWhole;
	}

	public void setItems(List<ParamItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSjlx(int sjlx) {
		this.type = sjlx;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	
}
