package cn.lanroren.ble;

/**
 * GATT UUIDs of the devices, as strings for UUID.fromString (BodyMimi compares them with
 * equalsIgnoreCase against UUID.toString()).
 *
 * Blood pressure is the Bluetooth SIG Blood Pressure profile. For the vendor services the code
 * names only the roles (a UART service with a write and a notify characteristic; a scale service
 * with result and user characteristics), so those values are documented placeholders, not taken
 * from the devices: FITBAND uses the widely used Nordic UART Service layout, HW382H and BodyMini
 * use 16-bit vendor-range values on the SIG base UUID. A device with other UUIDs is found by
 * changing these strings only.
 */
public class GattAttributes
{
	// Bluetooth SIG: Blood Pressure service 0x1810, Blood Pressure Measurement 0x2A35 (indicate)
	public static String BLOOD_PRESSURE_SERVICE = "00001810-0000-1000-8000-00805f9b34fb";
	public static String BLOOD_PRESSURE_MEAS = "00002a35-0000-1000-8000-00805f9b34fb";

	// FITBAND AT-command UART (placeholder: Nordic UART Service; write = RX, notify = TX)
	public static String FITBAND_UART_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
	public static String FITBAND_WRITE_character = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
	public static String FITBAND_NOTIFY_character = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

	// HW382H packet service (placeholder)
	public static String HW_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static String HW_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
	public static String HW_NOTIFY = "0000fff1-0000-1000-8000-00805f9b34fb";

	// BodyMini scale service (placeholder)
	public static String BLE_NEW_SCALE_SERVICE_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb";
	public static String BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000ffb1-0000-1000-8000-00805f9b34fb";
	public static String BLE_NEW_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000ffb2-0000-1000-8000-00805f9b34fb";
	public static String BLE_NEW_SCALE_SET_USER_CHARACTERISTIC_UUID = "0000ffb3-0000-1000-8000-00805f9b34fb";
}
