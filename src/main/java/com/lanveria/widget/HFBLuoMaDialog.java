/*
 * Shows a fixed-size dialog with a product name, a price, and OK and Cancel buttons that each run
 * an optional callback. The static show builds and shows the dialog first and only then sets the
 * text and callbacks. It must, because onCreate, which runs during the first show, inflates the
 * layout and finds the views those setters use. Both buttons share one static
 * ButtonTouchStateListener for their pressed look, and any click runs the matching callback and
 * closes the dialog.
 */
package com.lanveria.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.engineddz.tv.R;

/**
 * 用于显示支付。
 */
public class HFBLuoMaDialog extends AlertDialog implements View.OnClickListener {

	private TextView mProductNameTx;
	private TextView mPriceTx;
	private Button mCancelBtn;
	private Button mOkBtn;
	private Runnable mOkPressedCallback;
	private Runnable mCancelPressCallback;
	/**
	 * One static instance serves every dialog, so its saved text colour is shared by both buttons.
	 */
	private static final ButtonTouchStateListener touchListener = new ButtonTouchStateListener();
	/**
	 * Adds 0.5 before truncating to round: 380 dp at density 1.5 gives 570.5, so 570 px.
	 */
	public static int dip2px(Context context, float dpValue) {   
        final float scale = context.getResources().getDisplayMetrics().density;   
        return (int) (dpValue * scale + 0.5f);   
    }
	
	/**
	 * Inverse of dip2px with the same rounding: 570 px at density 1.5 gives 380.5, so 380 dp.
	 */
	public static int px2dip(Context context, float pxValue) {   
        final float scale = context.getResources().getDisplayMetrics().density;   
        return (int) (pxValue / scale + 0.5f);   
    } 

	public HFBLuoMaDialog(Activity context) {
		super(context);
	}

	public HFBLuoMaDialog(Activity context, int theme) {
		super(context, theme);
	}
	
	public static void show(Activity activity, String productName,
			String productPrice, Runnable onOkPressedCallback, Runnable onCancelPressedCallback) {
		final HFBLuoMaDialog dialog = new HFBLuoMaDialog(activity);
		// Has to come before show, because a window feature cannot be requested once content is
		// set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside touches do not cancel the dialog; onKeyDown handles Back instead.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Called after show because the text views exist only once onCreate has run.
		dialog.setProductName(productName);
		dialog.setProductPrice(productPrice);
		dialog.setOnOkButtonClick(onOkPressedCallback);
		dialog.setOnCancelButtonClick(onCancelPressedCallback);
	}

	/**
	 * Dismisses only a dialog that is non-null and showing.
	 */
	public static void dismiss(final LanveriaProgressDialog dialog) {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.hfb_messagebox, null);
		mProductNameTx = (TextView) view.findViewById(R.id.pnameTx);
		mPriceTx = (TextView) view.findViewById(R.id.pnumTx);
		mCancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		mOkBtn = (Button) view.findViewById(R.id.ok_btn);
		mCancelBtn.setOnClickListener(this);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnTouchListener(touchListener);
		mOkBtn.setOnTouchListener(touchListener);
		setContentView(view);
		// Window size is set after setContentView: 380 by 240 dp, converted to pixels.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = dip2px(getContext(), 380);
		lp.height = dip2px(getContext(), 240);
		getWindow().setAttributes(lp);
	}

	public void setProductName(String productName) {
		mProductNameTx.setText(productName);
	}
	
	public void setProductPrice(String productPrice) {
		mPriceTx.setText(productPrice);
	}

	public String getProductName() {
		return mProductNameTx.getText().toString();
	}

	public String getProductPrice() {
		return mPriceTx.getText().toString();
	}
	
	public void setOnOkButtonClick(Runnable onOkPressedCallback) {
		mOkPressedCallback = onOkPressedCallback;
	}
	
	public void setOnCancelButtonClick(Runnable onCancelPressedCallback) {
		mCancelPressCallback = onCancelPressedCallback;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed; the dialog closes only when a cancel callback is set, and
			// otherwise Back does nothing.
			if (mCancelPressCallback != null) {
				mCancelPressCallback.run();
				dismiss();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			if (mCancelPressCallback != null) {
				mCancelPressCallback.run();
			}
			break;
		case R.id.ok_btn:
			if (mOkPressedCallback != null) {
				mOkPressedCallback.run();
			}
			break;
		}
		// Dismisses after any click, even when no callback is set.
		dismiss();
	}

}
