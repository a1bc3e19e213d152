package cn.lanroren.anyhealthee.model;

/**
 * Same shape as SleepHSItem, with step counts in place of durations plus distance.
 * completionPercent is set directly, and nothing keeps it in step with the step counts.
 */
public class SportHSItem {
	private String measureTime; // sCLSJ 测量时间
	private String measureTimeDisplay; // sCLSJ_D sCLSJ显示样式
	private int targetSteps; // iMBBS 目标步数
	private int actualSteps; // iSJBS 实际步数
	private int distance; // iBXJL 路程
	private double completionPercent; // WCBFB 完成百分比

	public double getWCBFB() {
		return completionPercent;
	}

	public int getiBXJL() {
		return distance;
	}

	public int getiMBBS() {
		return targetSteps;
	}

	public int getiSJBS() {
		return actualSteps;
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

	public void setiBXJL(int distance) {
		this.distance = distance;
	}

	public void setiMBBS(int targetSteps) {
		this.targetSteps = targetSteps;
	}

	public void setiSJBS(int actualSteps) {
		this.actualSteps = actualSteps;
	}

	public void setsCLSJ(String measureTime) {
		this.measureTime = measureTime;
	}

	public void setsCLSJ_D(String measureTimeDisplay) {
		this.measureTimeDisplay = measureTimeDisplay;
	}
}
