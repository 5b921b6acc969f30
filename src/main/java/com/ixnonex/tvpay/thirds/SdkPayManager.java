package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 乐视、阿里云和 Atet 渠道共用的支付流程：订单参数放进 Bundle 交给渠道 SDK，
 * SDK 回调的结果（成功、取消、失败）转给 PayListener
 */
public abstract class SdkPayManager extends PayManager {

	/**
	 * 调用渠道 SDK 支付，回调时交给 onSdkResult
	 */
	protected abstract void startSdkPay(Activity activity, Bundle params, PayListener listener);

	/**
	 * 渠道自己需要的参数（appKey、计费点等）
	 */
	protected void putChannelParams(Activity activity, Order payOrder, Bundle params) {
		// do nothing now
	}

	@Override
	public void pay(final Activity activity, Order payOrder, final PayListener listener) {
		try {
			// Common keys go in first so putChannelParams can add to or replace them before the
			// SDK call.
			Bundle params = new Bundle();
			params.putString(Constants.ParamsName.TRADE_ID, payOrder.orderId);
			params.putString("productName", Constants.PRODUCT_NAME);
			params.putString("price", payOrder.amount);// 服务器订单的金额,测试模式下已是测试金额
			params.putString("extra", bulidServerMessage(activity, payOrder));
			putChannelParams(activity, payOrder, params);
			startSdkPay(activity, params, listener);
		} catch (Exception e) {
			// Start failures only log and show a toast; listener gets no call.
			Log.e("IXNONEX_SDK", "Start " + ConfigHelper.getPayChannel() + " pay failed", e);
			Toast.makeText(activity, "对不起,无法启动支付界面", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Static so SDK callbacks can report without an instance; with a null listener the result is
	 * only logged.
	 */
	protected static void onSdkResult(PayListener listener, boolean success, boolean cancel) {
		if (listener == null) {
			Log.e("IXNONEX_SDK", "Listener is null");
		} else if (success) {
			listener.onPaySuccess();
		} else if (cancel) {
			listener.onPayFailed(Constants.PayStatusCode.PAY_CANCEL);
		} else {
			listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
		}
	}

	@Override
	public String bulidServerMessage(Context context, Order order) {
		// Shared extra payload, e.g. orderId "A1" gives {"out_trade_no":"A1"}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("out_trade_no", order.orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
