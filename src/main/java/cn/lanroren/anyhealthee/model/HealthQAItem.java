/*
 * Holds one record pairing a question with an answer as a mutable bean; each getter returns one
 * private field and each setter replaces it without checks. Upper-case accessors carry the text
 * fields, so getTWNR returns questionContent and getHDNR returns answerContent, while i- and
 * s-prefixed ones carry the numbers and fid strings.
 */
package cn.lanroren.anyhealthee.model;

public class HealthQAItem {
	
	private String askerName;
	private String questionContent;
	private String answererName;
	private String answerContent;
	/**
	 * type is returned by getiHDLB; no allowed values are enforced, so any int is accepted.
	 */
	private int type;
	private String questionFid;
	private String answerFid;
	private int questionNo;
	/**
	 * questionTime and answerTime are kept as raw strings; nothing here parses them or checks that
	 * the answer time follows the question time.
	 */
	private String questionTime;
	private String answerTime;
	private int answerNo;
	
	public String getHDNR() {
		return answerContent;
	}
	public String getHDSJ() {
		return answerTime;
	}
	public String getHDXM() {
		return answererName;
	}
	public String getTWNR() {
		return questionContent;
	}
	public String getTWSJ() {
		return questionTime;
	}
	public String getTWXM() {
		return askerName;
	}
	public int getiHDBH() {
		return answerNo;
	}
	public int getiHDLB() {
		return type;
	}
	public int getiTWBH() {
		return questionNo;
	}
	public String getsHDFID() {
		return answerFid;
	}
	public String getsTWFID() {
		return questionFid;
	}
	public void setHDNR(String answerContent) {
		this.answerContent = answerContent;
	}
	public void setHDSJ(String answerTime) {
		this.answerTime = answerTime;
	}
	public void setHDXM(String answererName) {
		this.answererName = answererName;
	}
	public void setTWNR(String questionContent) {
		this.questionContent = questionContent;
	}
	public void setTWSJ(String questionTime) {
		this.questionTime = questionTime;
	}
	public void setTWXM(String askerName) {
		this.askerName = askerName;
	}
	public void setiHDBH(int answerNo) {
		this.answerNo = answerNo;
	}
	public void setiHDLB(int type) {
		this.type = type;
	}
	public void setiTWBH(int questionNo) {
		this.questionNo = questionNo;
	}
	public void setsHDFID(String answerFid) {
		this.answerFid = answerFid;
	}
	public void setsTWFID(String questionFid) {
		this.questionFid = questionFid;
	}
	
	
}
