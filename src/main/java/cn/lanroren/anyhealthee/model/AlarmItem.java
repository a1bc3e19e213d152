/*
 * Plain holder for one reminder: content, time, period, update time, an int type and an int id,
 * each stored and returned unchanged by paired getters and setters.
 */
package cn.lanroren.anyhealthee.model;

public class AlarmItem {
	private String txContent;
	private String txTime;
	private String updateTime;
	private String txPeriod;
	private int txType;// 提醒类型
	private int txId;// 提醒编号

	/**
	 * GXSJ reads and writes updateTime, while TXNR, TXSJ and TXZQ map to content, time and period.
	 */
	public String getGXSJ() {
		return updateTime;
	}

	public int getTXID() {
		return txId;
	}

	public int getTXLX() {
		return txType;
	}

	public String getTXNR() {
		return txContent;
	}

	public String getTXSJ() {
		return txTime;
	}

	public String getTXZQ() {
		return txPeriod;
	}

	public void setGXSJ(String updateTime) {
		this.updateTime = updateTime;
	}

	public void setTXID(int txId) {
		this.txId = txId;
	}

	public void setTXLX(int txType) {
		this.txType = txType;
	}

	public void setTXNR(String txContent) {
		this.txContent = txContent;
	}

	public void setTXSJ(String txTime) {
		this.txTime = txTime;
	}

	public void setTXZQ(String txPeriod) {
		this.txPeriod = txPeriod;
	}

}
