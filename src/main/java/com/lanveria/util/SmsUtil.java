package com.lanveria.util;

import android.app.Activity;
import android.telephony.SmsManager;
import android.util.Log;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.made.AppActivity;

import org.json.JSONObject;

import java.util.TreeMap;

public class SmsUtil {
	private static final String TAG = "SmsUtil";

	/**
	 * 发送注册短信，data 为 {"number":"号码","content":"短信内容"}。
	 * 发出后回调 lua sendSmsByRegister {"number":号码}，失败时回调失败
	 */
	public static void sendSms(Activity activity, Object data) {
		String result = null;
		try {
			JSONObject json = new JSONObject((String) data);
			String number = json.getString("number");
			String content = json.getString("content");
			SmsManager.getDefault().sendTextMessage(number, null, content, null, null);
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("number", number);
			result = new JsonUtil(map).toString();
		} catch (Exception e) {
			Log.e(TAG, "sendSms " + data, e);
		}
		final String answer = result;
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent("sendSmsByRegister", answer);
			}
		});
	}
}
