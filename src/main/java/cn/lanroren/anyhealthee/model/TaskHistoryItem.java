/*
 * Holds one task history row: task name, sport date string and whether the task was completed,
 * each set directly through its accessor.
 */
package cn.lanroren.anyhealthee.model;

public class TaskHistoryItem {
	private String taskName; // sRWMC 任务名称
	private String sportDate; // sYDRQ 运动日期
	/**
	 * Starts false, so an item whose flag is never set reads as not completed.
	 */
	private boolean completed; // bRWWC 任务完成与否, true 完成, false 未完成

	public String getsRWMC() {
		return taskName;
	}

	public String getsYDRQ() {
		return sportDate;
	}

	public boolean isbRWWC() {
		return completed;
	}

	public void setbRWWC(boolean completed) {
		this.completed = completed;
	}

	public void setsRWMC(String taskName) {
		this.taskName = taskName;
	}

	public void setsYDRQ(String sportDate) {
		this.sportDate = sportDate;
	}
}
