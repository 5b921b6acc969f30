/*
 * Stand-in for the Unicom pay SDK (not the vendor's code). A payment answers through the
 * Handler as for a user who has not paid: arg1 = 3 (failure), obj = the order id.
 */
package com.mi.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class ChannelActivity extends Activity {
	public static void pay(Activity activity, String channelId, String appId, String payId, String propsName,
			int payPrice, String exData, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.arg1 = 3;
		msg.obj = exData;
		handler.sendMessage(msg);
	}
}
