package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.atet.pay.AtetPay;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.BaseThirdPayer;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class AtetPayManager extends PayManager {
	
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
	public void pay(final Activity activity, Order payOrder, final PayListener listener) {
		try {
			ConfigurationChecker config = ConfigHelper.getConfigurationChecker();
			String payPoint = config.getThirdId(payOrder.product);
			if (Constants.DEBUG && config.getThirdTestId() != null) {// 测试模式,使用测试计费点
				payPoint = config.getThirdTestId();
			}
			Bundle params = new Bundle();
			params.putString("appId", config.getAppId());
			params.putString("appKey", config.getAppKey());
			params.putString("payPoint", payPoint);
			params.putString(Constants.ParamsName.TRADE_ID, payOrder.orderId);
			params.putString("extra", bulidServerMessage(activity, payOrder));
			AtetPay.pay(activity, params, new AtetPay.PayCallback() {
				@Override
				public void onPayResult(int code, String msg) {
					if (listener == null) {
						Log.e("IXNONEX_SDK", "Listener is null");
					} else if (code == AtetPay.PAY_SUCCESS) {
						listener.onPaySuccess();
					} else if (code == AtetPay.PAY_CANCEL) {
						listener.onPayFailed(Constants.PayStatusCode.PAY_CANCEL);
					} else {
						listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
					}
				}
			});
		} catch (Exception e) {
			Log.e("IXNONEX_SDK", "Start atet pay failed", e);
			Toast.makeText(activity, "对不起,无法启动支付界面", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String bulidServerMessage(Context context, Order order) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("out_trade_no", order.orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
