/*
 * Sends an order to the CcApi purchase service and turns its result into PayListener calls. pay
 * fills an OrderData with the app id held by the configured checker, fixed product fields, the
 * order id as trade id, and the amount. It then calls purchase with a MyPurchaseCallBack wrapping
 * the listener, which reports success only for PAYSUCCESS. bulidServerMessage wraps the order id
 * in JSON.
 */
package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.coocaa.ccapi.ApiDefData;
import com.coocaa.ccapi.CcApi;
import com.coocaa.ccapi.OrderData;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.KukaiPayer;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class KukaiPayManager extends PayManager {
	
	private static final String TAG = "KukaiPayManager";
	
	private static KukaiPayManager sInstance;
	private KukaiPayManager() {
	}
	
	public static KukaiPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new KukaiPayManager();
		}
		return sInstance;
	}
	
	@Override
	protected Class<? extends Activity> getChargePage() {
		return KukaiPayer.class;
	}

	@Override
	public void pay(final Activity activity, Order payOrder, PayListener listener) {
		try {
			CcApi mApi = new CcApi(activity);
			// The amount is the product's unit price as a double; in debug mode it is replaced by
			// the configured debug amount.
			double amount = payOrder.product.price.doubleValue();
			if (Constants.DEBUG) {// 测试模式,使用指定金额
				amount = ConfigHelper.getPayChannel().debugAmountVirtualCurrency;
			}
			// The app id comes from whichever checker ConfigHelper returns; for KukaiChecker, that
			// is the meta-data value it has already checked to be non-empty.
			ConfigurationChecker config = ConfigHelper.getConfigurationChecker();
			String appId = config.getAppId();
			OrderData mOrder = new OrderData();
			mOrder.setappcode(appId);
			mOrder.setProductName("乐币");
			mOrder.setProductType("虚拟");
			mOrder.setSpecialType("0");
			mOrder.setTradeId(payOrder.orderId);
			mOrder.setamount(amount);

			mApi.purchase(mOrder, new MyPurchaseCallBack(listener));
		} catch (Exception e) {
			Log.e("IXNONEX_SDK", "Start kukai pay failed", e);
			Toast.makeText(activity, "对不起,无法启动支付界面", Toast.LENGTH_SHORT).show();
			if (listener != null) {
				listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
			}
		}

	}

	@Override
	public String bulidServerMessage(Context context, Order order) {
		return bulidServerMessageObject(context, order).toString();
	}
	
	/**
	 * Returns the JSON object itself, e.g. {"out_trade_no":"A1"}, so callers can add fields to it;
	 * bulidServerMessage just serialises it.
	 */
	public JSONObject bulidServerMessageObject(Context context, Order order) {
	    JSONObject obj = new JSONObject();
	    try {
	        obj.put("out_trade_no", order.orderId);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
	    return obj;
	}
	
	/**
	 * Holds the listener for one purchase and maps the status code: PAYSUCCESS calls onPaySuccess,
	 * while PAYFAILED and every other code call onPayFailed with PAY_FAIL.
	 */
	class MyPurchaseCallBack implements CcApi.PurchaseCallBack {

		PayListener payListener;
		
		public MyPurchaseCallBack(PayListener payListener) {
			this.payListener = payListener;
		}
		@Override
		public void pBack(int resultStatus, String tradeId, String usrLever,
				String resultMsg, String purchaseWay) {
			// With no listener, the result is only logged and nothing is reported.
			if (payListener == null) {
				Log.e("IXNONEX_SDK", "Listener is null");
				return;
			}
			// The label is read only by the debug log below.
			String ss = null;
			if (resultStatus == ApiDefData.PAYSUCCESS) {
				ss = "成功";
				payListener.onPaySuccess();
			} else if (resultStatus == ApiDefData.PAYFAILED) {
				ss = "失败";
				payListener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
			} else {
				ss = "异常";
				payListener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
			}
			if (Constants.DEBUG) {
				Log.d("IXNONEX_SDK", "支付："+ss+"\n订单号：  "+tradeId+"\n返回信息："+resultMsg+"\n用户等级："+usrLever+"\n支付方式："+purchaseWay);
			}
		}
	}
}
