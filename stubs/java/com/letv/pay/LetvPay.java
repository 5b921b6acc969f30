/*
 * Stand-in for the Letv pay SDK (not the vendor's code): only what the project calls. It answers
 * as the service does for a user who has not paid: every payment ends as failed.
 */
package com.letv.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LetvPay {
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 1;
	public static final int PAY_FAILED = 2;

	public interface PayCallback {
		void onPayResult(int code, String msg);
	}

	public static void pay(Activity activity, final Bundle params, final PayCallback callback) {
		StringBuilder asked = new StringBuilder("pay");
		for (String key : new java.util.TreeSet<String>(params.keySet())) {
			asked.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.d("LetvPay", asked.toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(PAY_FAILED, "unpaid: " + params.getString("out_trade_no"));
			}
		});
	}
}
