/*
 * Groups Subject items under a category name. The list starts empty, grows through addDataItem,
 * and getDataItem searches it by name.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 项目类别
 */
public class SubjectType implements Serializable {
	private String name; // 名称
	private List<Subject> items; // 项目列表

	public SubjectType() {
		this.items = new ArrayList<Subject>();
	}

	public void addDataItem(Subject item) {
		// Does nothing if items was set to null through setItems.
		if (this.items != null) {
			this.items.add(item);
		}
	}

	/**
	 * Scans in order and returns the first Subject whose name equals the argument, or null if
	 * there is none. Each stored Subject needs a non-null name, because equals is called on it.
	 */
	public Subject getDataItem(String name) {
		Subject subject = null;
		if (this.items != null && this.items.size() > 0) {
			for (int i = 0; i < this.items.size(); i++) {
				subject = this.items.get(i);
				if (subject.getName().equals(name)) {
					return subject;
				}
			}
		}
		return null;
	}

	public List<Subject> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public void setItems(List<Subject> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}
}
