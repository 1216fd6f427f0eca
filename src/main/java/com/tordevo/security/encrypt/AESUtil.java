/*
 * Provides AES encryption and decryption by passing the algorithm name and a 16-byte key length to
 * DESUtil.crypt, which also does the key sizing and the Base64 step.
 */
package com.tordevo.security.encrypt;

import javax.crypto.Cipher;

/**
 * AES加解密(AES/ECB/PKCS5Padding)
 * 密钥:key的UTF-8字节,不足16字节补0,超过截取前16字节
 * 密文:Base64(本包)
 */
public class AESUtil {

	public static String encrypt_angelpay(String value, String key) {
		// The 16-byte key gives an AES-128 key; null value or key is handled as DESUtil.crypt
		// describes.
		return DESUtil.crypt("AES", 16, Cipher.ENCRYPT_MODE, value, key);
	}

	public static String decrypt_angelpay(String value, String key) {
		return DESUtil.crypt("AES", 16, Cipher.DECRYPT_MODE, value, key);
	}
}
