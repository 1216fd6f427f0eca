/*
 * Rewrites class file bytes by replacing every CONSTANT_Utf8 entry whose bytes equal one string
 * with another string. It walks the constant pool entry by entry and copies the unchanged byte
 * ranges between matches. At each match it writes a new length and the new bytes. Everything after
 * the pool is copied unchanged, so pool indexes stay valid.
 */
package com.tordevo.sys.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 类字节码修改器：替换常量池中的UTF8常量
 */
public class ClassModfier {

	// 常量池从第8个字节开始（魔数4 + 版本4 + 常量数2之后）
	private static final int POOL_COUNT_INDEX = 8;

	/**
	 * The input bytes are only read; each call builds a new array, so the same instance can be
	 * used for more than one replacement.
	 */
	private byte[] classByte;

	public ClassModfier(byte[] classByte) {

		this.classByte = classByte;
	}

	/**
	 * 将与oldStr相同的UTF8常量替换为newStr，返回修改后的字节码
	 */
	public byte[] modifyUTF8Constant(String oldStr, String newStr) {

		try {

			byte[] oldBytes = oldStr.getBytes("UTF-8");
			byte[] newBytes = newStr.getBytes("UTF-8");
			// The extra 64 is only starting capacity; the stream grows if the new strings are
			// longer.
			ByteArrayOutputStream out = new ByteArrayOutputStream(classByte.length + 64);
			// Bytes 8 and 9 hold constant_pool_count; entries are numbered 1 to count-1, which is
			// why the loop starts at 1.
			int poolCount = readU2(POOL_COUNT_INDEX);
			int offset = POOL_COUNT_INDEX + 2;
			int copied = 0;

			for (int i = 1; i < poolCount; i++) {

				int tag = classByte[offset] & 0xFF;

				// A Utf8 entry is a tag byte, a 2-byte length, then that many bytes.
				if (tag == 1) {

					int len = readU2(offset + 1);

					if (isSame(offset + 3, len, oldBytes)) {

						// Copies every byte up to and including the tag, then the new 2-byte
						// length with the high byte first; write(int) keeps only the low 8 bits.
						out.write(classByte, copied, offset + 1 - copied);
						out.write(newBytes.length >> 8);
						out.write(newBytes.length);
						out.write(newBytes, 0, newBytes.length);
						// Skips the old length and bytes, so they are not copied later; replacing
						// a 3-byte "a/B" with a 4-byte "x/Yz" makes the output one byte longer.
						copied = offset + 3 + len;
					}

					offset += 3 + len;
				} else {

					// Every other tag has a fixed size after the tag byte, taken from
					// constantSize; an unknown tag stops the walk with an exception.
					offset += 1 + constantSize(tag);

					// Long、Double占两个位置
					if (tag == 5 || tag == 6) {

						// Long and Double entries take two pool indexes, so the counter skips one
						// index.
						i++;
					}
				}
			}

			// Copies the rest of the pool and everything after it unchanged.
			out.write(classByte, copied, classByte.length - copied);
			return out.toByteArray();
		} catch (UnsupportedEncodingException e) {

			throw new IllegalStateException(e);
		}
	}

	private static int constantSize(int tag) {

		switch (tag) {
		case 7: // Class
		case 8: // String
		case 16: // MethodType
		case 19: // Module
		case 20: // Package
			return 2;
		case 15: // MethodHandle
			return 3;
		case 3: // Integer
		case 4: // Float
		case 9: // Fieldref
		case 10: // Methodref
		case 11: // InterfaceMethodref
		case 12: // NameAndType
		case 17: // Dynamic
		case 18: // InvokeDynamic
			return 4;
		case 5: // Long
		case 6: // Double
			return 8;
		default:
			throw new IllegalArgumentException("未知的常量池类型：" + tag);
		}
	}

	private int readU2(int index) {

		// Reads an unsigned big-endian 16-bit value, e.g. bytes 0x01 0x02 give 258.
		return ((classByte[index] & 0xFF) << 8) | (classByte[index + 1] & 0xFF);
	}

	private boolean isSame(int index, int len, byte[] bytes) {

		// A length mismatch returns false before any bytes are compared.
		if (len != bytes.length) {

			return false;
		}

		for (int i = 0; i < len; i++) {

			if (classByte[index + i] != bytes[i]) {

				return false;
			}
		}

		return true;
	}
}
