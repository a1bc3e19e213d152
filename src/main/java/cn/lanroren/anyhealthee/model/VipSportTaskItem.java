/*
 * Holds one VIP sport task: number, name, recommended amount as text, action and picture URL
 * paths, notes and a calorie index. All values are stored as given, and nothing here builds or
 * checks the URL strings.
 */
package cn.lanroren.anyhealthee.model;

public class VipSportTaskItem {
	private int taskNumber; // RWNum 任务编号
	private String taskName; // RWMC 任务名称
	/**
	 * Kept as text, so any amount and unit stay in whatever form they were set.
	 */
	private String recommendedExercise; // TJYDL 推荐运动量
	private String actionUrl; // AURL 动作 URL 路径
	private String notice; // ZYSX 注意事项
	private String picUrl; // picURL 图片路径
	/**
	 * A double index, not a computed total; this class does no calorie math with it.
	 */
	private double calorieIndex; // RLXH 热量消耗指数

	public String getAURL() {
		return actionUrl;
	}

	public String getPicURL() {
		return picUrl;
	}

	public double getRLXH() {
		return calorieIndex;
	}

	public String getRWMC() {
		return taskName;
	}

	public int getRWNum() {
		return taskNumber;
	}

	public String getTJYDL() {
		return recommendedExercise;
	}

	public String getZYSX() {
		return notice;
	}

	public void setAURL(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public void setPicURL(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setRLXH(double calorieIndex) {
		this.calorieIndex = calorieIndex;
	}

	public void setRWMC(String taskName) {
		this.taskName = taskName;
	}

	public void setRWNum(int taskNumber) {
		this.taskNumber = taskNumber;
	}

	public void setTJYDL(String recommendedExercise) {
		this.recommendedExercise = recommendedExercise;
	}

	public void setZYSX(String notice) {
		this.notice = notice;
	}
}
