package com.lanveria.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

public class BatteryUtil {
	/**
	 * 电量百分比回调 lua：{"level":0~100}，取不到电池状态时回调失败
	 */
	public static void getBatteryLevel(String luaEvent) {
		Intent battery = AppActivity.mActivity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			HandlerManager.getHandlerManager().luaCallEvent(luaEvent, null);
			return;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("level", scale > 0 ? level * 100 / scale : level);
		HandlerManager.getHandlerManager().luaCallEvent(luaEvent, new JsonUtil(map).toString());
	}
}
