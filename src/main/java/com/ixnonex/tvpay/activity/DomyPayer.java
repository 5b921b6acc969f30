/*
 * Hands an order to the pay manager that ConfigHelper supplies, and follows the result through an
 * inner listener. On success the listener only logs. On failure with Constants.DEBUG set, it logs
 * the status code and shows a short toast.
 */
package com.ixnonex.tvpay.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.Order;

public class DomyPayer extends BaseThirdPayer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The listener is an inner class so that getApplicationContext resolves against the enclosing
	 * DomyPayer for the toast.
	 */
	class MyPayListener implements PayListener {
		@Override
		public void onPaySuccess() {
			if (Constants.DEBUG) {
				Log.d("IXNONEX_SDK", "DomyPayer onPaySuccess ");
			}
		}

		@Override
		public void onPayFailed(Constants.PayStatusCode statusCode) {
			if (Constants.DEBUG) {
				Log.d("IXNONEX_SDK", "DomyPayer onPayFailed " + statusCode);

				// 弹出支付失败消息
				Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
	
	@Override
	protected void pay(Order order) {
		PayManager manager = ConfigHelper.getPayManager();
		// A fresh listener is created for each call, so each pay request gets its own callback
		// object.
		manager.pay(this, order, new MyPayListener());
	}
}
