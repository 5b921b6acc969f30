/*
 * Stand-in for the Letv pay SDK (not the vendor's code): only what the project calls. It answers
 * as the service does for a user who has not paid (standin.UnpaidSdkPay).
 */
package com.letv.pay;

import android.app.Activity;
import android.os.Bundle;

import standin.UnpaidSdkPay;

public class LetvPay extends UnpaidSdkPay {
	public static void pay(Activity activity, Bundle params, PayCallback callback) {
		pay("LetvPay", params, callback);
	}
}
