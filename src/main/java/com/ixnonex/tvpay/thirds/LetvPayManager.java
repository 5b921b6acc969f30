package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.letv.pay.LetvPay;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.LetvPayer;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class LetvPayManager extends PayManager {
	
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
	public void pay(final Activity activity, Order payOrder, final PayListener listener) {
		try {
			double amount = payOrder.product.price.doubleValue();
			if (Constants.DEBUG) {// 测试模式,使用指定金额
				amount = ConfigHelper.getPayChannel().debugAmountRMB;
			}
			Bundle params = new Bundle();
			params.putString(Constants.ParamsName.LETV_APP_KEY, getMetaData(activity, Constants.META_NAME_LETV_SDK_APPKEY));
			params.putString(Constants.ParamsName.TRADE_ID, payOrder.orderId);
			params.putString("productName", Constants.PRODUCT_NAME);
			params.putDouble("price", amount);
			params.putString("extra", bulidServerMessage(activity, payOrder));
			LetvPay.pay(activity, params, new LetvPay.PayCallback() {
				@Override
				public void onPayResult(int code, String msg) {
					if (listener == null) {
						Log.e("IXNONEX_SDK", "Listener is null");
					} else if (code == LetvPay.PAY_SUCCESS) {
						listener.onPaySuccess();
					} else if (code == LetvPay.PAY_CANCEL) {
						listener.onPayFailed(Constants.PayStatusCode.PAY_CANCEL);
					} else {
						listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
					}
				}
			});
		} catch (Exception e) {
			Log.e("IXNONEX_SDK", "Start letv pay failed", e);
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
