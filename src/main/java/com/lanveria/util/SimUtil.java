package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

/**
 * SIM 卡信息，读不到时为空字符串
 */
public class SimUtil {
	private static TelephonyManager getManager() {
		return (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** 运营商：移动、联通、电信，无卡或未知为空 */
	public static String getSimType() {
		String imsi = getImsi();
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
			return "移动";
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
			return "联通";
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return "电信";
		}
		return "";
	}

	public static String getImsi() {
		try {
			String imsi = getManager().getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImei() {
		try {
			String imei = getManager().getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIccid() {
		try {
			String iccid = getManager().getSimSerialNumber();
			return iccid == null ? "" : iccid;
		} catch (SecurityException e) {
			return "";
		}
	}
}
