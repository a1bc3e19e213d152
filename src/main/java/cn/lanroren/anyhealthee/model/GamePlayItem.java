/*
 * Holds one row about a game and a player within it as a mutable bean; every getter returns one
 * private field and every setter overwrites it. Names rarely match fields: getiJLJF returns score
 * while getiBSDF returns gameScore, getiCSRS returns playerCount and getFQRBZ returns isSponsor.
 * Two flags, self and myGame, are independent booleans behind getSELF and getisMyGame.
 */
package cn.lanroren.anyhealthee.model;

/**
 * Holder for one game entry. joinCount (getiJOIN), todaySteps (getiJRBS) and participantCount
 * (getiPTRS) are three separate counters; setting one never updates another.
 */
public class GamePlayItem {
	private int gameId;
	private String gameName;
	private String nickname;
	private String icon;
	private int score;
	private int ranking;
	private int todaySteps;
	private int participantCount;
	/**
	 * status and project are plain ints with no range checks; they read 0 until setiBSZT or
	 * setiBSXM is called.
	 */
	private int status;
	/**
	 * playerCount, read by getiCSRS, is another count separate from participantCount and
	 * joinCount; nothing keeps them in step.
	 */
	private int playerCount;
	private int gameScore;
	private int project;
	private String uid;
	/**
	 * icon (getsICON) and photoId (getPhotoID) are two separate image strings; neither setter
	 * touches the other.
	 */
	private String photoId;
	private int joinCount;
	private boolean isSponsor;
	
	
	private boolean self;
	public boolean getFQRBZ() {
		return isSponsor;
	}
	public String getPhotoID() {
		return photoId;
	}
	
	public boolean getSELF() {
		return self;
	}
	public int getiBSDF() {
		return gameScore;
	}
	public int getiBSPM() {
		return ranking;
	}
	public int getiBSXM() {
		return project;
	}
			
	public int getiBSZT() {
		return status;
	}
	public int getiCSRS() {
		return playerCount;
	}
			
	public int getiGPID() {
		return gameId;
	}
			
	public int getiJLJF() {
		return score;
	}
			
	public int getiJOIN() {
		return joinCount;
	}
			
	public int getiJRBS() {
		return todaySteps;
	}
			
	public int getiPTRS() {
		return participantCount;
	}
	public boolean getisMyGame() {
		return myGame;
	}
	public String getsGNAME() {
		return gameName;
	}
	public String getsICON() {
		return icon;
	}
	public String getsKHNC() {
		return nickname;
	}
	public String getsUID() {
		return uid;
	}
	public void setFQRBZ(boolean isSponsor) {
		this.isSponsor = isSponsor;
	}
	public void setPhotoID(String photoId) {
		this.photoId = photoId;
	}
	public void setSELF(boolean self) {
		this.self = self;
	}
	public void setiBSDF(int gameScore) {
		this.gameScore = gameScore;
	}
	public void setiBSPM(int ranking) {
		this.ranking = ranking;
	}
	public void setiBSXM(int project) {
		this.project = project;
	}
	public void setiBSZT(int status) {
		this.status = status;
	}
	public void setiCSRS(int playerCount) {
		this.playerCount = playerCount;
	}
	public void setiGPID(int gameId) {
		this.gameId = gameId;
	}
	public void setiJLJF(int score) {
		this.score = score;
	}
	public void setiJOIN(int joinCount) {
		this.joinCount = joinCount;
	}
	public void setiJRBS(int todaySteps) {
		this.todaySteps = todaySteps;
	}
	public void setiPTRS(int participantCount) {
		this.participantCount = participantCount;
	}
	public void setisMyGame(boolean myGame) {
		this.myGame = myGame;
	}
	public void setsGNAME(String gameName) {
		this.gameName = gameName;
	}
	public void setsICON(String icon) {
		this.icon = icon;
	}
	public void setsKHNC(String nickname) {
		this.nickname = nickname;
	}
	public void setsUID(String uid) {
		this.uid = uid;
	}
	/**
	 * Declared after the methods, which Java allows; getisMyGame and setisMyGame above use it, and
	 * it defaults to false.
	 */
	private boolean myGame;
	

}
