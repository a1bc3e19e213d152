/*
 * Holds one day of sleep history: measure time and its display form, target and actual duration,
 * and a completion percent. completionPercent is set on its own, and nothing here derives it from
 * the two durations or keeps it in step with them.
 */
package cn.lanroren.anyhealthee.model;

public class SleepHSItem {
	private String measureTime; // sCLSJ 测量时间
	/**
	 * A second string for the same time, filled separately from measureTime.
	 */
	private String measureTimeDisplay; // sCLSJ_D sCLSJ显示样式
	private int targetDuration; // iMBSC 目标时长
	private int actualDuration; // iSJSC 实际时长
	private double completionPercent; // WCBFB 完成百分比

	public double getWCBFB() {
		return completionPercent;
	}

	public int getiMBSC() {
		return targetDuration;
	}

	public int getiSJSC() {
		return actualDuration;
	}

	public String getsCLSJ() {
		return measureTime;
	}

	public String getsCLSJ_D() {
		return measureTimeDisplay;
	}

	public void setWCBFB(double completionPercent) {
		this.completionPercent = completionPercent;
	}

	public void setiMBSC(int targetDuration) {
		this.targetDuration = targetDuration;
	}

	public void setiSJSC(int actualDuration) {
		this.actualDuration = actualDuration;
	}

	public void setsCLSJ(String measureTime) {
		this.measureTime = measureTime;
	}

	public void setsCLSJ_D(String measureTimeDisplay) {
		this.measureTimeDisplay = measureTimeDisplay;
	}
}
