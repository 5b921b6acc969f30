package com.lanveria.push.getui;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.lanveria.made.AppActivity;

/**
 * 个推推送
 */
public class GeTuiHelper {
	private static final String DICT_NAME = "TerminalInfoTable";
	private static final String DICT_KEY_GETUI_CLIENT_ID = "getui_client_id";

	public static void init(Context context) {
		PushManager.getInstance().initialize(context.getApplicationContext());
	}

	/** 当前的推送 clientId 写入 TerminalInfoTable/getui_client_id，未注册时为空 */
	public static void getCurrentGetuiClientIdForLua() {
		String clientId = PushManager.getInstance().getClientid(AppActivity.mActivity);
		AppActivity.dict_set_string(DICT_NAME, DICT_KEY_GETUI_CLIENT_ID, clientId == null ? "" : clientId);
	}
}
