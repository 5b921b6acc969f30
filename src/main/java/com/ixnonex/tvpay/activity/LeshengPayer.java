/*
 * Routes payment for this platform through the configured pay manager and also overrides the
 * activity's setup hooks. init passes the activity to the pay manager's own init, while exit
 * defers to BaseThirdPayer. Key handling swallows the select button. An IDispatcherCallBack
 * subclass turns numeric tags into log lines. A PayListener logs results with the thread name and,
 * when Constants.DEBUG is set, shows a toast on failure.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.xishinet.sdk.tool.IDispatcherCallBack;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.Order;

public class LeshengPayer extends BaseThirdPayer {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void init(Activity activity) {
		// Unlike the other payers shown, this one prepares the pay manager with the activity
		// before any payment.
		PayManager manager = ConfigHelper.getPayManager();
		manager.init(activity);
	}

	@Override
	protected void exit(Activity activity) {
		super.exit(activity);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks KEYCODE_BUTTON_SELECT as handled, so super.onKeyDown never sees it;
		// every other key falls through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BUTTON_SELECT){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	class MyIDispatcherCallBack extends IDispatcherCallBack {
		public void onFinished(int tag, final String body) {
			// As the log labels say, tags 0 to 4 stand for init, account switch, exit, payment and
			// closing of the user-management screen. Any other tag is logged under a generic
			// label, so an unknown tag still produces a line.
			switch (tag) {
			case 0:
				if (DEBUG) {
					Log.d("IXNONEX_SDK", "初始化 " + body);
				}
				break;
			case 1:
				if (DEBUG) {
					Log.d("IXNONEX_SDK", "切换账户 " + body);
				}
				break;
			case 2:
				if (DEBUG) {
					Log.d("IXNONEX_SDK", "退出 " + body);
				}
				break;
			case 3:
				if (DEBUG) {
					Log.d("IXNONEX_SDK", "支付 " + body);
				}
				break;
			case 4:
				if (DEBUG) {
					Log.d("IXNONEX_SDK", "用户管理界面关闭 " + body);
				}
				break;
			default:
				if (DEBUG) {
					Log.d("IXNONEX_SDK", "其他状态 " + body);
				}
				break;
			}
		}
	}

	@Override
	protected void pay(Order order) {
		PayManager manager = ConfigHelper.getPayManager();
		// The pay result arrives through MyPayListener, not through MyIDispatcherCallBack.
		manager.pay(this, order, new MyPayListener());
	}

	class MyPayListener implements PayListener {
		@Override
		public void onPaySuccess() {
			if (Constants.DEBUG) {
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				Log.d("IXNONEX_SDK", "onPaySuccess threadName "
						+ threadName);
			}
		}

		@Override
		public void onPayFailed(Constants.PayStatusCode statusCode) {
			if (Constants.DEBUG) {
				Thread thread = Thread.currentThread();
				String threadName = thread.getName();
				Log.d("IXNONEX_SDK", "onPayFailed " + statusCode
						+ " threadName " + threadName);

				// 弹出支付失败消息
				Toast.makeText(getApplicationContext(), "支付失败",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
