package com.dortano.protocols;

/**
 * Stand-in for the Dortano BG-meter SDK's protocol list (SDK not available). The ids are the ones
 * SN_BlueToothBleFactory switches on: 0 WL_1 (plain "SN" frames over 0xFFE0), 1 WL_WEIXIN and
 * 3 WL_WEIXIN_BLE (protobuf frames), 2 TRIVIDIA_BLE (SIG glucose profile).
 */
public enum ProtocolVersion {
	WL_1(0), WL_WEIXIN(1), TRIVIDIA_BLE(2), WL_WEIXIN_BLE(3);

	private final int id;

	ProtocolVersion(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	/**
	 * Used only in modes 1 and 2 to pick the protocol from a meter's address. The vendor's
	 * address ranges are not known here, so every address gets WL_1, the protocol the app
	 * initialises the SDK with.
	 */
	public static ProtocolVersion parseMacAddress(String address) {
		return WL_1;
	}

	/**
	 * true when the protocol runs over Bluetooth LE: all but WL_WEIXIN, the classic-Bluetooth one
	 * (as SN_MainHandler.initBluetoothAdapter treats them).
	 */
	public static boolean paserDeviceType(ProtocolVersion version, String address) {
		return version != WL_WEIXIN;
	}
}
