/*
 * What the Letv, Aliyun and Atet pay SDK stand-ins share (not a vendor's code): each takes the
 * order as a Bundle and answers as its service does for a user who has not paid: every payment
 * ends as failed.
 */
package standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnpaidSdkPay {
	public static final int PAY_SUCCESS = 0;
	public static final int PAY_CANCEL = 1;
	public static final int PAY_FAILED = 2;

	public interface PayCallback {
		void onPayResult(int code, String msg);
	}

	/** logs what was asked under the vendor's tag, then answers unpaid on the main looper */
	protected static void pay(String vendor, final Bundle params, final PayCallback callback) {
		StringBuilder asked = new StringBuilder("pay");
		for (String key : new java.util.TreeSet<String>(params.keySet())) {
			asked.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.d(vendor, asked.toString());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onPayResult(PAY_FAILED, "unpaid: " + params.getString("out_trade_no"));
			}
		});
	}
}
