/*
 * Describes one game as a mutable bean whose accessors each read or write one private field with
 * no validation. The three booleans use get-prefixed getters (getbGFBZ, getbRunGame, getbSELF)
 * rather than is-style ones. Getter names differ from fields, for example getiRSXZ returns
 * maxPeople, getiCJBZ returns joinState and getiZJF returns score, so look at the bodies when
 * mapping data.
 */
package cn.lanroren.anyhealthee.model;

public class GameItem {
	
	private boolean self;
	private int id;
	private int type;
	private String name;
	private String introduction;
	private String description;
	private int joinCount;
	/**
	 * maxPeople and joinCount are stored independently; nothing here compares them or stops
	 * joinCount from exceeding maxPeople.
	 */
	private int maxPeople;
	/**
	 * startDate and endDate are raw strings from setsKSRQ and setsJSRQ; no parsing or ordering
	 * check happens here.
	 */
	private String startDate;
	private String endDate;
	/**
	 * status and joinState are plain ints whose allowed values are not defined in this class; both
	 * read as 0 until set.
	 */
	private int status;
	private String ownerNickname;
	private int score;
	private String photo;
	private int joinState;
	private boolean official;
	private boolean runGame;
	
	public boolean getbGFBZ() {
		return official;
	}
	
	public boolean getbRunGame() {
		return runGame;
	}
	
	public boolean getbSELF() {
		return self;
	}
	public int getiBSID() {
		return id;
	}
	public int getiBSLX() {
		return type;
	}
	public int getiBSZT() {
		return status;
	}
	public int getiCJBZ() {
		return joinState;
	}
	public int getiCJRS() {
		return joinCount;
	}
	public int getiRSXZ() {
		return maxPeople;
	}
	public int getiZJF() {
		return score;
	}
	public String getsBSJJ() {
		return introduction;
	}
	public String getsBSMC() {
		return name;
	}
	public String getsFQKHNC() {
		return ownerNickname;
	}
	public String getsJSRQ() {
		return endDate;
	}
	public String getsKSRQ() {
		return startDate;
	}
	public String getsPHOTO() {
		return photo;
	}
	public String getsSJSM() {
		return description;
	}
	
	public void setbGFBZ(boolean official) {
		this.official = official;
	}
	
	public void setbRunGame(boolean runGame) {
		this.runGame = runGame;
	}

	public void setbSELF(boolean self) {
		this.self = self;
	}
	public void setiBSID(int id) {
		this.id = id;
	}
	public void setiBSLX(int type) {
		this.type = type;
	}
	public void setiBSZT(int status) {
		this.status = status;
	}
	public void setiCJBZ(int joinState) {
		this.joinState = joinState;
	}
	public void setiCJRS(int joinCount) {
		this.joinCount = joinCount;
	}
	public void setiRSXZ(int maxPeople) {
		this.maxPeople = maxPeople;
	}
	public void setiZJF(int score) {
		this.score = score;
	}
	public void setsBSJJ(String introduction) {
		this.introduction = introduction;
	}
	public void setsBSMC(String name) {
		this.name = name;
	}
	public void setsFQKHNC(String ownerNickname) {
		this.ownerNickname = ownerNickname;
	}
	public void setsJSRQ(String endDate) {
		this.endDate = endDate;
	}
	public void setsKSRQ(String startDate) {
		this.startDate = startDate;
	}
	public void setsPHOTO(String photo) {
		this.photo = photo;
	}
	public void setsSJSM(String description) {
		this.description = description;
	}
	
}
