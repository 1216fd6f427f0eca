package com.tordevo.security.encrypt;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密(DES/ECB/PKCS5Padding)
 * 密钥:key的UTF-8字节,不足8字节补0,超过截取前8字节
 * 密文:Base64(本包)
 */
public class DESUtil {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	/**
	 * 加密
	 * @param value 明文,为null时返回null
	 * @param key 密钥
	 * @return Base64密文
	 */
	public static String encrypt_angelpay(String value, String key) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(key));
			return Base64.encodeBytes(cipher.doFinal(value.getBytes(UTF8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES加密失败", e);
		}
	}

	/**
	 * 解密
	 * @param value Base64密文,为null时返回null
	 * @param key 密钥
	 * @return 明文
	 */
	public static String decrypt_angelpay(String value, String key) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(key));
			return new String(cipher.doFinal(Base64.decodeBytes(value)), UTF8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES解密失败", e);
		}
	}

	/*
	 * 由字符串得到8字节密钥
	 */
	private static SecretKeySpec key(String key) {
		if (key == null) {
			throw new IllegalArgumentException("DES密钥为空");
		}
		byte[] raw = new byte[8];
		byte[] b = key.getBytes(UTF8);
		System.arraycopy(b, 0, raw, 0, Math.min(b.length, raw.length));
		return new SecretKeySpec(raw, "DES");
	}
}
