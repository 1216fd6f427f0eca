/*
 * Encodes and decodes Base64 for strings and bytes. The byte methods are package-private so
 * DESUtil can use them for cipher text. Encoding packs every 3 input bytes into 24 bits and writes
 * 4 characters. Decoding reverses that, skipping whitespace and stopping at the first pad
 * character.
 */
package com.tordevo.security.encrypt;

import java.nio.charset.Charset;

/**
 * Base64编解码(标准字母表,补位'='),字符串按UTF-8处理
 */
public class Base64 {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * 编码
	 * @param str 原文
	 * @return Base64串,原文为null时返回null
	 */
	public static String encode(String str) {
		if (str == null) {
			return null;
		}
		return encodeBytes(str.getBytes(UTF8));
	}

	/**
	 * 解码
	 * @param str Base64串(忽略空白)
	 * @return 原文,参数为null时返回null
	 */
	public static String decode(String str) {
		if (str == null) {
			return null;
		}
		// The String constructor replaces byte sequences that are not valid UTF-8 with a
		// replacement character instead of throwing.
		return new String(decodeBytes(str), UTF8);
	}

	/*
	 * 字节编码,包内DES/AES密文也用它
	 */
	static String encodeBytes(byte[] data) {
		// Capacity is 4 characters for every 3 bytes, rounded up: 5 bytes give 8 characters.
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3) {
			int n = data.length - i;
			// The up to 3 bytes go into one 24-bit integer, highest byte first; masking with 0xff
			// stops negative bytes from sign-extending.
			int b = (data[i] & 0xff) << 16;
			if (n > 1) {
				b |= (data[i + 1] & 0xff) << 8;
			}
			if (n > 2) {
				b |= data[i + 2] & 0xff;
			}
			// Each character takes the next 6 bits, from bit 18 down to bit 0, as an index into
			// the 64-character alphabet in Shared.chars.
			sb.append(Shared.chars.charAt((b >> 18) & 0x3f));
			sb.append(Shared.chars.charAt((b >> 12) & 0x3f));
			// With 2 bytes left, 3 characters and one pad are written; with 1 byte left, 2
			// characters and two pads.
			sb.append(n > 1 ? Shared.chars.charAt((b >> 6) & 0x3f) : Shared.pad);
			sb.append(n > 2 ? Shared.chars.charAt(b & 0x3f) : Shared.pad);
		}
		return sb.toString();
	}

	/*
	 * 字节解码,遇到'='结束
	 */
	static byte[] decodeBytes(String str) {
		// Upper bound on the output size; whitespace and padding only make the real length
		// smaller, and it is trimmed at the end.
		byte[] out = new byte[str.length() * 3 / 4];
		int len = 0;
		int bits = 0;
		int count = 0;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Everything after the first pad is ignored, including any further data.
			if (c == Shared.pad) {
				break;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			int v = Shared.chars.indexOf(c);
			if (v < 0) {
				throw new IllegalArgumentException("非法的Base64字符: " + c);
			}
			// Each valid character adds 6 bits; four characters make 24 bits, which are written as
			// 3 bytes.
			bits = (bits << 6) | v;
			count++;
			// 每4个字符还原3个字节
			if (count == 4) {
				out[len++] = (byte) (bits >> 16);
				out[len++] = (byte) (bits >> 8);
				out[len++] = (byte) bits;
				bits = 0;
				count = 0;
			}
		}
		// One leftover character holds only 6 bits, which is less than one byte, so the input is
		// rejected.
		if (count == 1) {
			throw new IllegalArgumentException("Base64串长度不对");
		} else if (count == 2) {
			// Two leftover characters hold 12 bits: the top 8 are one byte, and the low 4 bits are
			// padding.
			out[len++] = (byte) (bits >> 4);
		} else if (count == 3) {
			// Three leftover characters hold 18 bits: two bytes, and the low 2 bits are padding.
			out[len++] = (byte) (bits >> 10);
			out[len++] = (byte) (bits >> 2);
		}
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
