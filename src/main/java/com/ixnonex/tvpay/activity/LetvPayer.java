/*
 * Passes an order to the configured pay manager with an inner listener. When DEBUG is set, the
 * listener logs success, or the failure status, under the ThirdPayer tag. Neither outcome shows a
 * toast or exits.
 */
package com.ixnonex.tvpay.activity;

import android.util.Log;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.Order;

public class LetvPayer extends BaseThirdPayer {

	@Override
	protected void pay(Order order) {
		PayManager manager = ConfigHelper.getPayManager();
		// PayListener here is the inner class below, not the com.ixnonex.tvpay interface.
		manager.pay(this, order, new PayListener());
	}

	/**
	 * The inner class shares the simple name PayListener, so the interface it implements has to be
	 * written fully qualified.
	 */
	class PayListener implements com.ixnonex.tvpay.PayListener {

		@Override
		public void onPaySuccess() {
			if (DEBUG) {
				Log.d("ThirdPayer", "BaseLetvOnPayListener onPaySuccess");
			}
		}

		@Override
		public void onPayFailed(Constants.PayStatusCode statusCode) {
			if (DEBUG) {
				Log.d("ThirdPayer",
						"BaseLetvOnPayListener onPayFailed stateCode: "
								+ statusCode);
			}
		}
	}

}
