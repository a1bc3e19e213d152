package com.dortano.common;

import com.dortano.protocols.ProtocolVersion;

/**
 * Stand-in for the Dortano BG-meter SDK's shared settings (SDK not available). initSDK sets
 * protocolVersion and reads AccessKey/SecretKey from the SN_BluetoothLeService meta-data. mode 0
 * is the SDK's normal mode (readings stored, token checked); nothing in the app changes it.
 */
public class Consts {
	public static ProtocolVersion protocolVersion = ProtocolVersion.WL_1;
	public static int mode = 0;
	public static String AccessKey;
	public static String SecretKey;
}
