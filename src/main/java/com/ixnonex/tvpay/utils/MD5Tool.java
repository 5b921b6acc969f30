package com.ixnonex.tvpay.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，小写十六进制
 */
public class MD5Tool {
	public static String getMD5Encoding(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// 32 lowercase hex chars of the UTF-8 bytes, using the HMAC class's hex encoder.
			return HmacSHA1Encryption.toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
