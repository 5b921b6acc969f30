package com.ixnonex.tvpay.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 签名，小写十六进制
 */
public class HmacSHA1Encryption {
	public static String HmacSHA1Encrypt(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return toHex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			// Algorithm errors become unchecked, so callers need no checked catch.
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking to 0..255 makes negative bytes print as two digits, e.g. -1 gives "ff".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
