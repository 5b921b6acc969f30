/*
 * Shows the mobile-payment screen from the activity_mobilepay layout, looks up the QR image view
 * and then calls createImage. The back key finishes the activity, and other keys go to the default
 * handling.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ixnonex.tvpay.R;

public class MobilePayActivity extends Activity {

	private static final int QR_HEIGHT = 210, QR_WIDTH = 210;
	private ImageView qrcode = null;
	private final static String TAG = "MobilePayActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobilepay);
		// The lookup has to follow setContentView, since findViewById searches the layout that was
		// just set.
		qrcode = (ImageView) findViewById(R.id.youjoytvpay_qrcode);
		createImage();
	}

	private void createImage() {
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			// Returning true after finish keeps super.onKeyDown from also handling the back key.
			consume = true;
		}else{
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}

}
