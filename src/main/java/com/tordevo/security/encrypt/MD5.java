/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package com.tordevo.security.encrypt;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5 {

	/**
	 * Lookup table from a nibble value to its lowercase hex digit.
	 */
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 取字符串(UTF-8)的MD5值
	 * @param str 原文
	 * @return 32位小写十六进制串,原文为null时返回null
	 */
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			// MD5 always yields 16 bytes, so the output is 32 characters.
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The high nibble comes first; the & 0x0f undoes sign extension of negative bytes,
				// so byte 0xA5 writes "a" then "5".
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// 每个JRE都带MD5,不会到这里
			throw new IllegalStateException(e);
		}
	}
}
