/*
 * Stand-in for the HiveView (Domy) cashier app (not the vendor's code), reached by the action
 * com.hiveview.pay.cashpay. It answers as for a user who has not paid: it closes, cancelled.
 */
package com.hiveview.pay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class CashPayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("CashPay", "cashAmt=" + getIntent().getStringExtra("cashAmt") + " token=" + getIntent().getStringExtra("token"));
		setResult(RESULT_CANCELED);
		finish();
	}
}
