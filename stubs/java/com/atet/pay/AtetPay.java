/*
 * Stand-in for the Atet pay SDK (not the vendor's code): only what the project calls. It answers
 * as the service does for a user who has not paid (standin.UnpaidSdkPay).
 */
package com.atet.pay;

import android.app.Activity;
import android.os.Bundle;

import standin.UnpaidSdkPay;

public class AtetPay extends UnpaidSdkPay {
	public static void pay(Activity activity, Bundle params, PayCallback callback) {
		pay("AtetPay", params, callback);
	}
}
