/*
 * Maps one blood-sugar reading to the SC_BloodSuger table through xUtils annotations, with one
 * column per field, and SCDataBaseUtils reads and writes it.
 */
package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "SC_BloodSuger")
// 血糖值的表
public class SC_BloodSuger {

	/**
	 * trimOldRecords takes the newest id to be the first id plus the row count minus one, so its
	 * deletions depend on ids rising by one for each saved row.
	 */
	@Id
	@NotNull
	private int id;
	@Column(column = "macAddress")
	private String macAddress;
	/**
	 * Readings are kept as text, because SCDataBaseUtils stores String.valueOf of the measured
	 * value.
	 */
	@Column(column = "bloodSuger")
	private String bloodSuger;
	/**
	 * Together with macAddress, this column identifies a reading; SCDataBaseUtils queries both by
	 * these column names to skip duplicates.
	 */
	@Column(column = "creatTime")
	private Date creatTime;
	@Column(column = "tempreture")
	private String tempreture;
	/**
	 * Holds "1" for readings saved as history and "-1" otherwise, stored as text.
	 */
	@Column(column = "isHistory")
	private String isHistory;
	@Column(column = "foodStatus")
	private String foodStatus;
	@Column(column = "longitude")
	private String longitude;
	@Column(column = "type")
	private String type;
	@Column(column = "latitude")
	private String latitude;
	@Column(column = "unit")
	private String unit;
	@Column(column = "addTime")
	private Date addTime;
	@Column(column = "uploadTime")
	private Date uploadTime;
	/**
	 * The column name differs from the field name. Queries and partial updates in SCDataBaseUtils
	 * use "isCommitServer", so both must change together. The default of false makes new rows
	 * count as waiting for upload.
	 */
	@Column(column = "isCommitServer")
	private boolean commitServer = false;

	public Date getAddTime() {
		return addTime;
	}

	public String getBloodSuger() {
		return bloodSuger;
	}

	public Date getCreatTime() {
		return creatTime;
	}

	public String getFoodStatus() {
		return foodStatus;
	}

	public int getId() {
		return id;
	}

	public String getIsHistory() {
		return isHistory;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public String getTempreture() {
		return tempreture;
	}

	public String getType() {
		return type;
	}

	public String getUnit() {
		return unit;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	public boolean isCommitServer() {
		return commitServer;
	}

	public void setAddTime(Date addTime) {
		this.addTime = addTime;
	}

	public void setBloodSuger(String bloodSuger) {
		this.bloodSuger = bloodSuger;
	}

	public void setCommitServer(boolean commitServer) {
		this.commitServer = commitServer;
	}

	public void setCreatTime(Date creatTime) {
		this.creatTime = creatTime;
	}

	public void setFoodStatus(String foodStatus) {
		this.foodStatus = foodStatus;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsHistory(String isHistory) {
		this.isHistory = isHistory;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setTempreture(String tempreture) {
		this.tempreture = tempreture;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

}
