package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import com.xishinet.sdk.tool.XishiSdk;
import android.util.Log;
import android.widget.Toast;

import com.xishinet.sdk.tool.IDispatcherCallBack;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.LeshengPayer;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class LeshengPayManager extends PayManager {
	
	private static LeshengPayManager sInstance;
	private LeshengPayManager() {
	}
	
	public static LeshengPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new LeshengPayManager();
		}
		return sInstance;
	}
	
	@Override
	protected Class<? extends Activity> getChargePage() {
		return LeshengPayer.class;
	}

	/** 初始化乐盛 SDK */
	@Override
	public void init(Context context) {
		// Needs the checker to have loaded appId and appKey before init is called.
		ConfigurationChecker config = ConfigHelper.getConfigurationChecker();
		// The init result is only logged, and only in DEBUG; pay does not wait for or check it.
		XishiSdk.init(context, config.getAppId(), config.getAppKey(), new IDispatcherCallBack() {
			@Override
			public void onFinished(int tag, String body) {
				if (Constants.DEBUG) {
					Log.d("IXNONEX_SDK", "lesheng init " + tag + " " + body);
				}
			}
		});
	}

	@Override
	public void pay(final Activity activity, final Order payOrder, final PayListener listener) {
		try {
			ConfigurationChecker config = ConfigHelper.getConfigurationChecker();
			// Sends the product's pay point and this order's id to the SDK.
			XishiSdk.pay(activity, config.getThirdId(payOrder.product), payOrder.orderId, new IDispatcherCallBack() {
				@Override
				public void onFinished(int tag, String body) {
					// An unparseable body leaves paid false: PAY_FAIL is reported and the server
					// is not notified.
					boolean paid = false;
					String tradeNo = null;
					try {
						JSONObject obj = new JSONObject(body);
						// Only code 0 counts as paid; a missing code throws and is handled as
						// failure.
						paid = obj.getInt("code") == 0;
						// optString gives "" for a missing field, so tradeNo may be empty.
						tradeNo = obj.optString(Constants.ParamsName.THIRD_TRADE_ID);
					} catch (JSONException e) {
						Log.e("IXNONEX_SDK", "lesheng pay result " + body, e);
					}
					if (paid) {
						// 通知服务器：本方订单号作 out_trade_no，乐盛流水号作 trade_no
						notifyServer(payOrder.orderId, tradeNo);
					}
					// Unlike SdkPayManager there is no cancel status here; every non-success is
					// PAY_FAIL.
					if (listener == null) {
						Log.e("IXNONEX_SDK", "Listener is null");
					} else if (paid) {
						listener.onPaySuccess();
					} else {
						listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
					}
				}
			});
		} catch (Exception e) {
			// Start failures only log and show a toast; listener gets no call.
			Log.e("IXNONEX_SDK", "Start lesheng pay failed", e);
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
