package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.aiyouxi.pay.CashierActivity;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.AiyouxiPayer;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class AiyouxiPayManager extends PayManager {
	
	private static AiyouxiPayManager sInstance;
	private AiyouxiPayManager() {
	}
	
	public static AiyouxiPayManager getInstance() {
		if (sInstance == null) {
			sInstance = new AiyouxiPayManager();
		}
		return sInstance;
	}
	
	@Override
	protected Class<? extends Activity> getChargePage() {
		return AiyouxiPayer.class;
	}

	/** 收银台的请求码，结果（isPay）回到支付界面的 onActivityResult */
	public static final int REQUEST_CODE_PAY = 0x6001;

	@Override
	public void pay(final Activity activity, Order payOrder, PayListener listener) {
		try {
			// Price comes from the product item, not from payOrder.amount; in DEBUG the channel's
			// debug amount replaces it.
			double amount = payOrder.product.price.doubleValue();
			if (Constants.DEBUG) {// 测试模式,使用指定金额
				amount = ConfigHelper.getPayChannel().debugAmountRMB;
			}
			Intent intent = new Intent(activity, CashierActivity.class);
			intent.putExtra("appId", ConfigHelper.getConfigurationChecker().getAppId());
			intent.putExtra(Constants.ParamsName.TRADE_ID, payOrder.orderId);
			intent.putExtra("productName", Constants.PRODUCT_NAME);
			// Put as a double extra, so the cashier has to read it with getDoubleExtra.
			intent.putExtra("price", amount);
			// The JSON from bulidServerMessage, e.g. order "A1" gives {"out_trade_no":"A1"}.
			intent.putExtra("extra", bulidServerMessage(activity, payOrder));
			// The result comes back through REQUEST_CODE_PAY; this method never calls listener.
			activity.startActivityForResult(intent, REQUEST_CODE_PAY);
		} catch (Exception e) {
			// A failure to build or start the intent only logs and shows a toast; listener gets no
			// call.
			Log.e("IXNONEX_SDK", "Start aiyouxi pay failed", e);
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
