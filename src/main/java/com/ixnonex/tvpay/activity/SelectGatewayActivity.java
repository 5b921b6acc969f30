/*
 * Lets the user pick a payment route from three text buttons, Alipay, card or mobile, each of
 * which opens its own activity. The activity itself is the click listener and matches the clicked
 * view by reference against the stored buttons. Pressing back tells the IxnoNexCommon singleton
 * that the pay flow is ending and asks it to sync the account balance, then finishes.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnonex.tvpay.R;
import com.ixnonex.tvpay.IxnoNexCommon;

public class SelectGatewayActivity extends Activity implements View.OnClickListener {

	TextView alipay = null;
	TextView cardpay = null;
	TextView mobilepay = null;

	final static String tag = "SelectGatewayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectgateway);
		alipay = (TextView) findViewById(R.id.youjoytvpay_btn_alipay);
		cardpay = (TextView) findViewById(R.id.youjoytvpay_btn_cardpay);
		mobilepay = (TextView) findViewById(R.id.youjoytvpay_btn_mobilepay);

		// All three buttons share this activity as listener, so onClick must tell them apart.
		alipay.setOnClickListener(this);
		cardpay.setOnClickListener(this);
		mobilepay.setOnClickListener(this);

		// Focus starts on the Alipay button so that directional keys have a starting point.
		alipay.requestFocus();
	}

	@Override
	public void onClick(View view) {
		// Reference comparison works because the fields hold the exact views returned by
		// findViewById; a view that matches none is ignored.
		if (view == alipay) {
			gotoAliPay();
		} else if (view == cardpay) {
			gotoCardPay();
		} else if (view == mobilepay) {
			gotoMobilePay();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IxnoNexCommon sdk = IxnoNexCommon.getInstance();
			// onExitPay is called before syncAccountBalance, and both run before finish.
			sdk.onExitPay();
			sdk.syncAccountBalance();
			finish();
			consume = true;
		}
		// Keys other than back return false without calling super.onKeyDown, so the default
		// activity handling never sees them.
		return consume;
	}

	public void gotoMobilePay() {
		Intent intent = new Intent(SelectGatewayActivity.this,
				MobilePayActivity.class);
		startActivity(intent);
	}

	public void gotoAliPay() {
		String url = "";
		Intent intent = new Intent(SelectGatewayActivity.this,
				AlipaySelAmountActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	public void gotoCardPay() {
		Intent intent = new Intent(SelectGatewayActivity.this,
				CardPaymentActivity.class);
		startActivity(intent);
	}

}
