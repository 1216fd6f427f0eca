/*
 * Provides DES encryption and decryption, and holds the shared crypt routine that AESUtil also
 * calls with its own algorithm and key length. crypt builds an ECB/PKCS5Padding cipher with a key
 * sized from the key string. On encrypt it Base64-encodes the cipher bytes; on decrypt it
 * Base64-decodes the input before decrypting.
 */
package com.tordevo.security.encrypt;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密(DES/ECB/PKCS5Padding)
 * 密钥:key的UTF-8字节,不足8字节补0,超过截取前8字节
 * 密文:Base64(本包)
 */
public class DESUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encrypt_angelpay(String value, String key) {
		return crypt("DES", 8, Cipher.ENCRYPT_MODE, value, key);
	}

	public static String decrypt_angelpay(String value, String key) {
		return crypt("DES", 8, Cipher.DECRYPT_MODE, value, key);
	}

	/*
	 * algorithm/ECB/PKCS5Padding加解密,value为null时返回null;密钥为key的UTF-8字节补0或截取到keyLength字节
	 */
	static String crypt(String algorithm, int keyLength, int mode, String value, String key) {
		if (value == null) {
			return null;
		}
		// Checked before any cipher work, so a null key fails with a message naming the algorithm.
		if (key == null) {
			throw new IllegalArgumentException(algorithm + "密钥为空");
		}
		try {
			// A new Cipher is created on each call, so concurrent calls do not share cipher state.
			Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(UTF8), keyLength), algorithm));
			// Any mode other than ENCRYPT_MODE follows the decrypt path.
			if (mode == Cipher.ENCRYPT_MODE) {
				return Base64.encodeBytes(cipher.doFinal(value.getBytes(UTF8)));
			}
			// Base64 errors come from decodeBytes as IllegalArgumentException without wrapping; a
			// wrong key or damaged data fails in doFinal and is wrapped below.
			return new String(cipher.doFinal(Base64.decodeBytes(value)), UTF8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(algorithm + "加解密失败", e);
		}
	}
}
