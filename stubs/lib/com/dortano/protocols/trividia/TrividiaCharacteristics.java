package com.dortano.protocols.trividia;

import java.util.UUID;

/**
 * Stand-in for the Dortano BG-meter SDK's glucose-meter UUIDs (SDK not available). The glucose and
 * device-information ones are the Bluetooth SIG values (Glucose service 0x1808, Glucose
 * Measurement 0x2A18, Measurement Context 0x2A34, Record Access Control Point 0x2A52, Device
 * Information 0x180A). For the custom service SN_ReceiveTrividiaLib knows only the 16-bit parts
 * of its two characteristics (0x556B event, 0xF2D8 command); they are put on the SIG base UUID,
 * and the custom service UUID is a documented placeholder.
 */
public class TrividiaCharacteristics {
	public static final UUID UUID_CONNECT_SERVICE_GLUCOSE_TRVI = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CONNECT_SERVICE_DEVICEINFO_TRVI = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CONNECT_SERVICE_CUSTOM_TRVI = UUID.fromString("0000ffd0-0000-1000-8000-00805f9b34fb");

	public static final UUID UUID_NOTIFY_CHARACTERISTIC_GLUCOSE_TRVI = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_NOTIFY_CONTEXT_CHARACTERISTIC_GLUCOSE_TRVI = UUID.fromString("00002a34-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_WRITE_CHARACTERISTIC_TRVI = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");

	public static final UUID UUID_NOTIFY_CHARACTERISTIC_CUSTOM_TRVI = UUID.fromString("0000556b-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_WRITE_CHARACTERISTIC_CUSTOM_TRVI = UUID.fromString("0000f2d8-0000-1000-8000-00805f9b34fb");
}
