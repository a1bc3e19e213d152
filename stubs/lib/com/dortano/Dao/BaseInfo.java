package com.dortano.Dao;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;

/**
 * Stand-in for the Dortano BG-meter SDK's authorisation record (SDK not available): the token the
 * vendor's server hands out and the last meter seen. SCDataBaseUtils keeps at most one row and
 * updates it by the column names "macAddress" and "isBleDevice".
 */
@Table(name = "BaseInfo")
public class BaseInfo {
	@Id
	@NotNull
	private int id;
	@Column(column = "accessToken")
	private String accessToken;
	@Column(column = "sessionKey")
	private String sessionKey;
	/**
	 * Expiry in epoch seconds, as text (SCDataBaseUtils.isTokenValid parses it with Long.valueOf).
	 */
	@Column(column = "accessTokenExpire")
	private String accessTokenExpire;
	@Column(column = "macAddress")
	private String macAddress;
	@Column(column = "isBleDevice")
	private boolean bleDevice;

	public String getAccessToken() {
		return accessToken;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getAccessTokenExpire() {
		return accessTokenExpire;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean isBleDevice() {
		return bleDevice;
	}

	public void setBleDevice(boolean bleDevice) {
		this.bleDevice = bleDevice;
	}
}
