package com.lanveria.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * 内存信息，单位 KB。getMemory 通过 luaCallEvent 回调，其余写入 TerminalInfoTable
 */
public class MemoryUtil {
	private static final String DICT_NAME = "TerminalInfoTable";
	private static final String DICT_KEY_TOTAL_MEMORY = "total_memory";
	private static final String DICT_KEY_AVAIL_MEMORY = "avail_memory";
	private static final String DICT_KEY_IS_LOW_MEMORY = "is_low_memory";
	private static final String DICT_KEY_MEMORY_THRESHOLD = "memory_threshold";

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info;
	}

	/** 可用内存回调 lua：{"availMemory":KB,"totalMemory":KB} */
	public static void getMemory(String luaEvent) {
		ActivityManager.MemoryInfo info = getMemoryInfo(AppActivity.mActivity);
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("availMemory", info.availMem / 1024);
		map.put("totalMemory", info.totalMem / 1024);
		HandlerManager.getHandlerManager().luaCallEvent(luaEvent, new JsonUtil(map).toString());
	}

	public static void getTotalMemoryInfosForLua(Activity activity) {
		getTotalMemoryForLua(activity);
		getAvailMemoryForLua(activity);
		getIsLowMemoryForLua(activity);
		getMemoryThresholdForLua(activity);
	}

	public static void getTotalMemoryForLua(Activity activity) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_TOTAL_MEMORY, "" + getMemoryInfo(activity).totalMem / 1024);
	}

	public static void getAvailMemoryForLua(Activity activity) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_AVAIL_MEMORY, "" + getMemoryInfo(activity).availMem / 1024);
	}

	public static void getIsLowMemoryForLua(Activity activity) {
		AppActivity.dict_set_int(DICT_NAME, DICT_KEY_IS_LOW_MEMORY, getMemoryInfo(activity).lowMemory ? 1 : 0);
	}

	public static void getMemoryThresholdForLua(Activity activity) {
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_MEMORY_THRESHOLD, "" + getMemoryInfo(activity).threshold / 1024);
	}
}
