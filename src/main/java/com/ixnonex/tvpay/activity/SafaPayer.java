/*
 * Submits an order to the pay manager from ConfigHelper with an inner listener. With
 * Constants.DEBUG set, the listener logs each callback along with the current thread's name. On
 * failure it also shows a short toast.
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

public class SafaPayer extends BaseThirdPayer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	class MyPayListener implements PayListener {
		@Override
		public void onPaySuccess() {
			if (Constants.DEBUG) {
				// The thread name shows whether the pay manager calls back on the main thread or a
				// worker.
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				Log.d("IXNONEX_SDK", "DomyPayer onPaySuccess threadName " + threadName);
			}
		}

		@Override
		public void onPayFailed(Constants.PayStatusCode statusCode) {
			if (Constants.DEBUG) {
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				Log.d("IXNONEX_SDK", "DomyPayer onPayFailed " + statusCode + " threadName " + threadName);

				// 弹出支付失败消息
				Toast.makeText(getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void pay(Order order) {
		PayManager manager = ConfigHelper.getPayManager();
		// The order goes through unchanged. The listener is an inner instance tied to this
		// activity.
		manager.pay(this, order, new MyPayListener());
	}
}
