/*
 * Stand-in for the Aiyouxi (China Telecom) cashier (not the vendor's code). It answers as the
 * cashier does for a user who has not paid: the result carries isPay=false.
 */
package com.aiyouxi.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CashierActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, new Intent().putExtra("isPay", false));
		finish();
	}
}
