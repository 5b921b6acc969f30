/*
 * Stand-in for the xishinet (Lesheng) pay SDK (not the vendor's code): init and pay. Init
 * succeeds; a payment answers as for a user who has not paid: {"code":1}.
 */
package com.xishinet.sdk.tool;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XishiSdk {
	private static String sAppId;

	public static void init(Context context, String appId, String appKey, IDispatcherCallBack callBack) {
		sAppId = appId;
		answer(callBack, 0, "{\"code\":0}");
	}

	public static void pay(Activity activity, String payPointId, String orderId, IDispatcherCallBack callBack) {
		answer(callBack, 3, sAppId == null ? "{\"code\":2,\"msg\":\"not initialised\"}"
				: "{\"code\":1,\"msg\":\"unpaid\",\"out_trade_no\":\"" + orderId + "\"}");
	}

	private static void answer(final IDispatcherCallBack callBack, final int tag, final String body) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFinished(tag, body);
			}
		});
	}
}
