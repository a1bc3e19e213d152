/*
 * Holds a group name and a list of AlarmItem entries; getNotifis and setNotifis read and replace
 * that list itself.
 */
package cn.lanroren.anyhealthee.model;

import java.util.List;

/**
 * 通知分类
 */
public class AlarmGroup {
	// 分组名称
	private String groupName;
	private List<AlarmItem> alarmItems;

	public String getGroupName() {
		return groupName;
	}

	public List<AlarmItem> getNotifis() {
		return alarmItems;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setNotifis(List<AlarmItem> alarmItems) {
		this.alarmItems = alarmItems;
	}

}
