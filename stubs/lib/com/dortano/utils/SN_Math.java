package com.dortano.utils;

/**
 * Stand-in for the Dortano BG-meter SDK's byte helpers (SDK not available).
 */
public class SN_Math {
	/**
	 * Upper-case hex, bytes separated by a space ("53 4E 0A"), for the SDK's logs.
	 */
	public static String byteArrayToHexString(byte[] bytes) {
		if (bytes == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(String.format("%02X", bytes[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Low 8 bits of the sum of buffer[start] up to, not including, buffer[end] (SN_ReportLib
	 * passes the frame's first payload index and the index after the payload). SN_ReceiveLib
	 * checks incoming frames with the same sum.
	 */
	public static byte checkSum(byte[] buffer, int start, int end) {
		int sum = 0;
		for (int i = start; i < end; i++) {
			sum += buffer[i];
		}
		return (byte) (sum & 0xff);
	}
}
