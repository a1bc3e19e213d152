/*
 * Records one past game result as a mutable bean; each getter returns one private field and each
 * setter replaces it, with no checks or computed values. Getter names differ from field names, for
 * example getiBSPM returns rank, getiJLJF returns points and getsFQKHNC returns ownerNickname, so
 * match them by body.
 */
package cn.lanroren.anyhealthee.model;

public class GameHistoryItem {
	private int id;
	private int type;
	private String typeName;
	private String introduction;
	private int joinCount;
	private int points;
	/**
	 * rank reads 0 until setiBSPM is called, so a 0 here may mean no rank was stored.
	 */
	private int rank;
	/**
	 * endDate is kept as the raw String handed to setsJSRQ; nothing parses it or checks its
	 * format.
	 */
	private String endDate;
	private String ownerNickname;
	private String photo;
	private int gameScore;
	private boolean self;
	private int project;
	/**
	 * getiBSDF reads gameScore and getiBSXM reads project. getiBSLX reads the int type and
	 * getsBSLX reads the separate typeName string, and nothing here keeps those two consistent.
	 */
	public int getiBSDF() {
		return gameScore;
	}
	public int getiBSID() {
		return id;
	}
	public int getiBSLX() {
		return type;
	}
	public int getiBSPM() {
		return rank;
	}
	public int getiBSXM() {
		return project;
	}
	public int getiCJRS() {
		return joinCount;
	}
	public int getiJLJF() {
		return points;
	}
	public String getsBSJJ() {
		return introduction;
	}
	public String getsBSLX() {
		return typeName;
	}
	public String getsFQKHNC() {
		return ownerNickname;
	}
	public String getsJSRQ() {
		return endDate;
	}
	public String getsPHOTO() {
		return photo;
	}
	public boolean isbSELF() {
		return self;
	}
	public void setbSELF(boolean self) {
		this.self = self;
	}
	public void setiBSDF(int gameScore) {
		this.gameScore = gameScore;
	}
	public void setiBSID(int id) {
		this.id = id;
	}
	public void setiBSLX(int type) {
		this.type = type;
	}
	public void setiBSPM(int rank) {
		this.rank = rank;
	}
	public void setiBSXM(int project) {
		this.project = project;
	}
	public void setiCJRS(int joinCount) {
		this.joinCount = joinCount;
	}
	public void setiJLJF(int points) {
		this.points = points;
	}
	public void setsBSJJ(String introduction) {
		this.introduction = introduction;
	}
	public void setsBSLX(String typeName) {
		this.typeName = typeName;
	}
	public void setsFQKHNC(String ownerNickname) {
		this.ownerNickname = ownerNickname;
	}
	public void setsJSRQ(String endDate) {
		this.endDate = endDate;
	}
	public void setsPHOTO(String photo) {
		this.photo = photo;
	}
	
	
}
