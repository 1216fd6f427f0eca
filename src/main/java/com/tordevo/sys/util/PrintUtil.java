/*
 * Turns bytes into uppercase hex text, two characters per byte; null gives an empty string.
 */
package com.tordevo.sys.util;

public class PrintUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转十六进制字符串
	 */
	public static String byte2HexString(byte[] bytes) {

		if (bytes == null) {

			return "";
		}

		StringBuilder sb = new StringBuilder(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {

			// Masking after the shift drops sign extension, so byte -1 becomes FF.
			sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
		}

		return sb.toString();
	}
}
