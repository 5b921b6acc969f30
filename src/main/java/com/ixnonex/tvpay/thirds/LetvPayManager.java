package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.os.Bundle;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.activity.LetvPayer;
import com.ixnonex.tvpay.models.Order;
import com.letv.pay.LetvPay;

public class LetvPayManager extends SdkPayManager {
	
	private static LetvPayManager sInstance;
	private LetvPayManager() {
	}
	
	public static LetvPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new LetvPayManager();
		}
		return sInstance;
	}
	
	@Override
	protected Class<? extends Activity> getChargePage() {
		return LetvPayer.class;
	}

	@Override
	protected void putChannelParams(Activity activity, Order payOrder, Bundle params) {
		// The Letv app key is read from manifest meta-data on each pay, not from the configuration
		// checker.
		params.putString(Constants.ParamsName.LETV_APP_KEY, getMetaData(activity, Constants.META_NAME_LETV_SDK_APPKEY));
	}

	@Override
	protected void startSdkPay(Activity activity, Bundle params, final PayListener listener) {
		LetvPay.pay(activity, params, new LetvPay.PayCallback() {
			@Override
			public void onPayResult(int code, String msg) {
				// Same mapping as the other SDK channels: success first, then cancel, anything
				// else fails.
				onSdkResult(listener, code == LetvPay.PAY_SUCCESS, code == LetvPay.PAY_CANCEL);
			}
		});
	}
}
