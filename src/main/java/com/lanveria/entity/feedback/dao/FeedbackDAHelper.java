package com.lanveria.entity.feedback.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanveria.made.AppActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帮助和反馈的数据：lua 传来的帮助内容和客服信息，lua 的应答（actionType 说明是哪一个，空串表示失败），
 * 以及保存在本地的反馈列表（按 mid 分开保存）。
 * 帮助数据：{"mid","help","faq","infomsg","infotel","infoemail","questiontype":[{"name","value"}]}；
 * 反馈列表：[{"fwords","ftime","rwords","rtime","fid","ftype","fstate"}]
 */
public class FeedbackDAHelper {
	private static final String TAG = "FeedbackDAHelper";
	private static final String SP_NAME = "lanveria_feedback";

	public static String actionType = "";
	public static String FeedbackResult_SendJson = "";
	public static String FeedbackResult_GetJson = "";
	public static String FeedbackResult_CloseTicketJson = "";
	public static boolean Feedback_IsUpdate = false;

	private static long mid = 0;
	private static String helpHtml = "";
	private static String faqHtml = "";
	private static FeedbackInfoEntity feedbackInfo;

	/** 打开帮助或反馈界面时 lua 传来的数据 */
	public static void setFeedbackData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// 0 when missing. mid picks which stored list is read and written.
			mid = obj.optLong("mid");
			helpHtml = obj.optString("help");
			faqHtml = obj.optString("faq");
			List<Map<String, String>> types = new ArrayList<Map<String, String>>();
			JSONArray array = obj.optJSONArray("questiontype");
			// At most four question types are kept; the rest are ignored.
			for (int i = 0; array != null && i < array.length() && i < 4; i++) {
				Map<String, String> type = new HashMap<String, String>();
				// A non-object entry throws and skips feedbackInfo, while mid, help and faq are
				// already updated.
				type.put("name", array.getJSONObject(i).optString("name"));
				type.put("value", array.getJSONObject(i).optString("value"));
				types.add(type);
			}
			feedbackInfo = new FeedbackInfoEntity(obj.optString("infomsg"), obj.optString("infotel"),
					obj.optString("infoemail"), types);
		} catch (JSONException e) {
			Log.e(TAG, "feedback data " + json, e);
		}
	}

	public static long getFeedbackMid() {
		return mid;
	}

	public static String getHelpHtml() {
		return helpHtml;
	}

	public static String getFaqHtml() {
		return faqHtml;
	}

	public static FeedbackInfoEntity getFeedbackInfo() {
		return feedbackInfo;
	}

	private static SharedPreferences store() {
		return AppActivity.mActivity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	/** 保存 lua 传来的反馈列表 */
	public static void storeFeedback_LocalData(String json) {
		// One key per mid; for example, mid 1024 is stored under "list_1024". commit writes
		// synchronously.
		store().edit().putString("list_" + mid, json).commit();
	}

	public static void updateFeedback_LocalData(List<FeedbackMsgEntity> list) {
		JSONArray array = new JSONArray();
		try {
			for (FeedbackMsgEntity fm : list) {
				array.put(new JSONObject().put("fwords", fm.getContent()).put("ftime", fm.getTime())
						.put("rwords", fm.getReplyContent()).put("rtime", fm.getReplyTime()).put("fid", fm.getId())
						.put("ftype", fm.getType()).put("fstate", fm.getState()));
			}
		} catch (JSONException e) {
			Log.e(TAG, "store feedback", e);
		}
		// Stored even after an exception, so a partial list may be saved.
		storeFeedback_LocalData(array.toString());
	}

	/** 本地保存的反馈列表，没有时为空列表 */
	public static List<FeedbackMsgEntity> getFeedback_LocalData() {
		List<FeedbackMsgEntity> list = new ArrayList<FeedbackMsgEntity>();
		try {
			// Nothing stored yet reads as "[]", an empty list. Bad stored JSON gives an empty or
			// partial list.
			JSONArray array = new JSONArray(store().getString("list_" + mid, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				list.add(new FeedbackMsgEntity(o.optString("fwords"), o.optString("ftime"), o.optString("rwords"),
						o.optString("rtime"), o.optString("fid"), o.optString("ftype"), o.optString("fstate", "1")));
			}
		} catch (JSONException e) {
			Log.e(TAG, "stored feedback", e);
		}
		return list;
	}
}
