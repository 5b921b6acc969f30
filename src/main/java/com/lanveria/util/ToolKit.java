package com.lanveria.util;

import android.content.Intent;
import android.provider.Settings;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.APNUtil;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

public class ToolKit {
	/** 是否有可用的网络，回调 lua：{"state":1} 可用，{"state":0} 不可用 */
	public static void GetNetworkAvailability() {
		answer(HandlerManager.kGetNetworkAvailability, APNUtil.isNetworkAvailable(AppActivity.mActivity));
	}

	/** 当前网络是否已连接，回调 lua：{"state":1} 已连接，{"state":0} 未连接 */
	public static void GetNetworkActivity() {
		answer(HandlerManager.kGetNetworkActivity, APNUtil.isActiveNetworkAvailable(AppActivity.mActivity));
	}

	/** 打开系统的网络设置 */
	public static void setNetworkMethod() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppActivity.mActivity.startActivity(intent);
	}

	private static void answer(String event, boolean state) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("state", state ? 1 : 0);
		HandlerManager.getHandlerManager().luaCallEvent(event, new JsonUtil(map).toString());
	}
}
