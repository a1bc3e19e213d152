package com.dortano.protocols.trividia;

/**
 * Stand-in for the Dortano BG-meter SDK's list of glucose-meter services (SDK not available); ids
 * as SN_BlueToothBleFactory.sendCommand switches on them.
 */
public enum TrividiaServiceEnum {
	GLUCOSE(0), DEVICEINFOMARTION(1), TRIVIDIA_CUSTOM_SERVICE(2);

	private final int id;

	TrividiaServiceEnum(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
