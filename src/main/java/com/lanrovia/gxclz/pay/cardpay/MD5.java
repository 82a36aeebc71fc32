/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 uppercase hex digits. The input is
 * hashed exactly as given, so callers must build and order the text to sign.
 */
package com.lanrovia.gxclz.pay.cardpay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 卡平台请求签名：对 app_secret+按键名排序的键值对+app_secret 做MD5，输出大写十六进制
 */
public class MD5 {

	private static final char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static String signature(String str) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// Both checked exceptions are rethrown as RuntimeException, so callers need no try
			// block.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Writes the high nibble, then the low one. The unsigned shift plus mask keeps
			// negative bytes in 0 to 15, so the byte -1 gives "FF".
			sb.append(HEX[(b >>> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}
