/*
 * Pays for an order through the configured pay manager. When the result says the user is not
 * logged in, it shows a toast, registers a login listener with the XiaomiPayManager singleton and
 * starts its login, and a successful login then re-runs payment for the stored order. Success, or
 * a PAY_FAIL result, calls exit on this activity. onDestroy clears the stored order and
 * unregisters the login listener.
 */
package com.ixnonex.tvpay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.LoginListener;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.LoginAccount;
import com.ixnonex.tvpay.models.Order;
import com.ixnonex.tvpay.thirds.XiaomiPayManager;

public class XiaomiPayer extends BaseThirdPayer {

	/**
	 * One listener instance is kept, so the same object is added on login and removed in
	 * onDestroy.
	 */
	private XiaomiLoginListener xiaomiLoginListener = new XiaomiLoginListener();
	private Order order;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	protected void pay(Order order) {
		// The order is stored before paying so that the login retry can reuse it.
		this.order = order;
		PayManager manager = ConfigHelper.getPayManager();
		manager.pay(this, order, new XiaomiPayListener());
		finishDelay();
	}
	
	/**
	 * This no-argument overload is used for the retry after login. It reads the order field
	 * instead of taking a parameter.
	 */
	private void pay(){
		PayManager manager = ConfigHelper.getPayManager();
		manager.pay(this, order, new XiaomiPayListener());
		finishDelay();
	}

	private void finishDelay(){
		// The Handler binds to the looper of the thread calling pay, and the posted Runnable runs
		// 2500 ms later.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
	        @Override
	        public void run() {
	        }
		}, 2500);
	}
	 
	class XiaomiLoginListener implements LoginListener{

		@Override
		public void onLoginSuccess(LoginAccount loginAccount) {
			// The null check skips the retry if onDestroy has already cleared the order.
			if(order!=null){
				pay();
			}
		}

		@Override
		public void onLoginFailed(Constants.LoginStatusCode statusCode) {
			
		}
		
	}
	class XiaomiPayListener implements PayListener{

		@Override
		public void onPaySuccess() {
			if (Constants.DEBUG) {
				Log.d("IXNONEX_SDK", "XiaomiPayListener onPaySuccess ");
			}
			exit(XiaomiPayer.this);
		}

		@Override
		public void onPayFailed(Constants.PayStatusCode statusCode) {
			if (Constants.DEBUG) {
				Log.d("IXNONEX_SDK", "XiaomiPayListener onPayFailed " + statusCode);
			}
			// Status codes other than PAY_NOT_LOGIN and PAY_FAIL lead to neither a retry nor an
			// exit.
			if(statusCode == Constants.PayStatusCode.PAY_NOT_LOGIN){
				// 提示先登录小米账号
				Toast.makeText(getApplicationContext(), "对不起，请先使用小米账号登录", Toast.LENGTH_SHORT).show();
				if(order!=null){
					XiaomiPayManager xiaomiPayManager = XiaomiPayManager.getInstance();
					// The listener is registered before login starts, so the login result reaches
					// XiaomiLoginListener and triggers the retry.
					xiaomiPayManager.addLoginListener(xiaomiLoginListener);
					xiaomiPayManager.login(XiaomiPayer.this);
				}
			}else if(statusCode == Constants.PayStatusCode.PAY_FAIL){
				exit(XiaomiPayer.this);
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		// Clearing the order first means a late login callback finds it null and does not pay.
		order = null;
		XiaomiPayManager mrg = XiaomiPayManager.getInstance();
		mrg.remmoveLoginListener(xiaomiLoginListener);
		super.onDestroy();
	}
}
