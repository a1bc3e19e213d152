/*
 * Holds one detail row as four strings; getJFSL returns count and getLJJF returns total, both
 * stored as text, so nothing here adds them up or checks them.
 */
package cn.lanroren.anyhealthee.model;

public class PointsDetailItem {
	
	private String time;
	private String type;
	private String count;
	private String total;
	public String getJFLX() {
		return type;
	}
	public String getJFSJ() {
		return time;
	}
	public String getJFSL() {
		return count;
	}
	public String getLJJF() {
		return total;
	}
	public void setJFLX(String type) {
		this.type = type;
	}
	public void setJFSJ(String time) {
		this.time = time;
	}
	public void setJFSL(String count) {
		this.count = count;
	}
	public void setLJJF(String total) {
		this.total = total;
	}
	
}
