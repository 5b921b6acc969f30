package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.os.Bundle;

import com.atet.pay.AtetPay;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.activity.BaseThirdPayer;
import com.ixnonex.tvpay.models.Order;

public class AtetPayManager extends SdkPayManager {
	
	private static AtetPayManager sInstance;
	private AtetPayManager() {
	}
	
	public static AtetPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new AtetPayManager();
		}
		return sInstance;
	}
	
	@Override
	protected Class<? extends Activity> getChargePage() {
		return BaseThirdPayer.class;
	}

	/** 调试模式下使用 Atet 的测试金额和测试计费点 */
	@Override
	protected boolean useDebugPrice() {
		return false;
	}

	@Override
	protected void putChannelParams(Activity activity, Order payOrder, Bundle params) {
		ConfigurationChecker config = ConfigHelper.getConfigurationChecker();
		// Pay point comes from the product map that AtetChecker fills.
		String payPoint = config.getThirdId(payOrder.product);
		// The test pay point replaces the product's only in DEBUG, and only when one is
		// configured.
		if (Constants.DEBUG && config.getThirdTestId() != null) {// 测试模式,使用测试计费点
			payPoint = config.getThirdTestId();
		}
		// Runs after SdkPayManager's common keys, so a same-named key here would overwrite them.
		params.putString("appId", config.getAppId());
		params.putString("appKey", config.getAppKey());
		params.putString("payPoint", payPoint);
	}

	@Override
	protected void startSdkPay(Activity activity, Bundle params, final PayListener listener) {
		AtetPay.pay(activity, params, new AtetPay.PayCallback() {
			@Override
			public void onPayResult(int code, String msg) {
				onSdkResult(listener, code == AtetPay.PAY_SUCCESS, code == AtetPay.PAY_CANCEL);
			}
		});
	}
}
