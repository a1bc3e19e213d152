package cn.lanroren.ble;

/**
 * Byte helpers for the device protocols. Multi-byte values are big-endian and bytes are read
 * unsigned.
 */
public class SFBLETools
{
	/**
	 * Big-endian, unsigned bytes: {0x01, 0x2C} gives 300, {(byte) 0xFF} gives 255. Four bytes fill
	 * the int, so a leading byte of 0x80 or more gives a negative int.
	 */
	public static int byteArrayToInt(byte[] bytes)
	{
		int value = 0;
		for (int i = 0; i < bytes.length; i++)
		{
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * The low 8 bits of value as a string of '0'/'1' where character i is bit i (least significant
	 * first), so substring(i, i + 1) reads bit i: 0x04 gives "00100000".
	 */
	public static String getBitFromByte(int value)
	{
		StringBuilder bits = new StringBuilder(8);
		for (int i = 0; i < 8; i++)
		{
			bits.append((value >> i) & 0x01);
		}
		return bits.toString();
	}

	/**
	 * Upper-case hex, two digits per byte, no separators: {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String getHexString(byte[] bytes)
	{
		StringBuilder hex = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			hex.append(String.format("%02X", bytes[i] & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * High nibble: 0x4A gives 4.
	 */
	public static int getHightForByte(byte b)
	{
		return (b >> 4) & 0x0F;
	}

	/**
	 * Low nibble: 0x4A gives 10.
	 */
	public static int getLowForByte(byte b)
	{
		return b & 0x0F;
	}

	/**
	 * Four bytes, big-endian: index 3 is the low byte, so 650 gives {0, 0, 0x02, (byte) 0x8A}.
	 */
	public static byte[] intToBytes(int value)
	{
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}
}
