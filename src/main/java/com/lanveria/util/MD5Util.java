package com.lanveria.util;

import com.ixnonex.tvpay.utils.HmacSHA1Encryption;
import com.ixnonex.tvpay.utils.MD5Tool;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.TreeMap;

public class MD5Util {
	private static final String DICT_NAME = "patchUpdate";

	public static String getStringMD5String(String str) {
		return MD5Tool.getMD5Encoding(str);
	}

	/** 文件的 MD5，读取失败时返回 null */
	public static String getFileMD5String(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			in.close();
			return HmacSHA1Encryption.toHex(md.digest());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 校验合成的新包：patchUpdate/newApkPath 文件的 MD5 与 patchUpdate/newApkMd5 比较，
	 * 结果 {"result":1} 一致，{"result":0} 不一致或文件不可读
	 */
	public static void startVerify() {
		String path = AppActivity.dict_get_string(DICT_NAME, "newApkPath");
		String expected = AppActivity.dict_get_string(DICT_NAME, "newApkMd5");
		String actual = path == null ? null : getFileMD5String(path);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("result", actual != null && actual.equalsIgnoreCase(expected) ? 1 : 0);
		HandlerManager.getHandlerManager().luaCallEvent("VerifyMD5", new JsonUtil(map).toString());
	}
}
