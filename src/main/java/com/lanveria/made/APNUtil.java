package com.lanveria.made;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * 网络和 APN 代理
 */
public class APNUtil {
	private static NetworkInfo[] getAllNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getAllNetworkInfo();
	}

	/** 是否有可用的网络 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo[] infos = getAllNetworkInfo(context);
		if (infos != null) {
			for (NetworkInfo info : infos) {
				if (info != null && info.isAvailable()) {
					return true;
				}
			}
		}
		return false;
	}

	/** 当前网络是否已连接 */
	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 是否设置了代理（如 wap 接入点） */
	public static boolean hasProxy(Context context) {
		return !TextUtils.isEmpty(getApnProxy(context)) && getApnPortInt(context) > 0;
	}

	@SuppressWarnings("deprecation")
	public static String getApnProxy(Context context) {
		return android.net.Proxy.getDefaultHost();
	}

	@SuppressWarnings("deprecation")
	public static int getApnPortInt(Context context) {
		return android.net.Proxy.getDefaultPort();
	}
}
