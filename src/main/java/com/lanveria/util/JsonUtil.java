package com.lanveria.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * 把 Map 转成 JSON 对象字符串，键的顺序与 Map 的遍历顺序相同
 */
public class JsonUtil {
	private final JSONObject json;

	public JsonUtil(Map<String, ?> map) {
		json = new JSONObject(map);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
