package com.ixnonex.tvpay.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备标识
 */
public class Device {
	/** 设备唯一标识：ANDROID_ID，取不到时用序列号 */
	public static String getDeviceId(Context context) {
		String id = context == null ? null
				: Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Build.SERIAL is used when context is null or ANDROID_ID is null or empty.
		return TextUtils.isEmpty(id) ? Build.SERIAL : id;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
