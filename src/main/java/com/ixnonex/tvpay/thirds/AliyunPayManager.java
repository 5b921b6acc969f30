package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.pay.AliyunPay;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.activity.AliyunPayer;

/**
 * Pays with SdkPayManager's common params only; no channel entries are added.
 */
public class AliyunPayManager extends SdkPayManager {
	
	private static AliyunPayManager sInstance;
	private AliyunPayManager() {
	}
	
	public static AliyunPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new AliyunPayManager();
		}
		return sInstance;
	}
	
	@Override
	protected Class<? extends Activity> getChargePage() {
		return AliyunPayer.class;
	}

	@Override
	protected void startSdkPay(Activity activity, Bundle params, final PayListener listener) {
		AliyunPay.pay(activity, params, new AliyunPay.PayCallback() {
			@Override
			public void onPayResult(int code, String msg) {
				// Success is checked before cancel; any other code ends as PAY_FAIL in
				// onSdkResult.
				onSdkResult(listener, code == AliyunPay.PAY_SUCCESS, code == AliyunPay.PAY_CANCEL);
			}
		});
	}
}
