/*
 * Encrypts text with DES: both key and data become UTF-8 bytes, and the cipher output is returned
 * as Base64 without line breaks.
 */
package com.lanrovia.gxclz.pay.cardpay;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 卡平台敏感字段加密：DES/ECB/PKCS5Padding（密钥取会话秘钥UTF-8字节的前8字节），结果Base64编码
 */
public class DesUtils {

	public static String encode(String key, String data) throws Exception {
		// DESKeySpec reads only the first 8 key bytes and throws when the key has fewer than 8.
		DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		// PKCS5 padding rounds the output up to a multiple of 8 bytes, so 10 bytes of data give
		// 16.
		byte[] bytes = cipher.doFinal(data.getBytes("UTF-8"));
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
}
