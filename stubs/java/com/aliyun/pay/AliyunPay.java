/*
 * Stand-in for the Aliyun (Alipay) pay SDK (not the vendor's code): only what the project calls. It answers
 * as the service does for a user who has not paid (standin.UnpaidSdkPay).
 */
package com.aliyun.pay;

import android.app.Activity;
import android.os.Bundle;

import standin.UnpaidSdkPay;

public class AliyunPay extends UnpaidSdkPay {
	public static void pay(Activity activity, Bundle params, PayCallback callback) {
		pay("AliyunPay", params, callback);
	}
}
