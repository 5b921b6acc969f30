/*
 * Base screen with six price buttons. Subclasses pick the layout through getContentResource and
 * act on the chosen ProductItem through onPayButtonClick. Every button shares one click handler
 * that turns the view id into a ProductItem.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.R;

public class AmountChooserActivity extends Activity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever layout a subclass returns must contain all six button ids. Otherwise
        // findViewById returns null and setOnClickListener throws.
        setContentView(getContentResource());

        TextView btn10 = (TextView) findViewById(R.id.youjoytvpay_btn_alipay_amt10);
        TextView btn30 = (TextView) findViewById(R.id.youjoytvpay_btn_alipay_amt30);
        TextView btn50 = (TextView) findViewById(R.id.youjoytvpay_btn_alipay_amt50);
        TextView btn100 = (TextView) findViewById(R.id.youjoytvpay_btn_alipay_amt100);
        TextView btn500 = (TextView) findViewById(R.id.youjoytvpay_btn_alipay_amt500);
        TextView btn1000 = (TextView) findViewById(R.id.youjoytvpay_btn_alipay_amt1000);

        // The smallest amount gets focus first, so a remote control has a starting point.
        btn10.requestFocus();//初始获得焦点

        btn10.setOnClickListener(this);
        btn30.setOnClickListener(this);
        btn50.setOnClickListener(this);
        btn100.setOnClickListener(this);
        btn500.setOnClickListener(this);
        btn1000.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each view id is matched to its price tier, from 10 up to 1000.
        Constants.ProductItem productItem = null;
        if (view.getId() == R.id.youjoytvpay_btn_alipay_amt10) {
            productItem = Constants.ProductItem.PRODUCT_PRICE_10;
        } else if (view.getId() == R.id.youjoytvpay_btn_alipay_amt30) {
            productItem = Constants.ProductItem.PRODUCT_PRICE_30;
        } else if (view.getId() == R.id.youjoytvpay_btn_alipay_amt50) {
            productItem = Constants.ProductItem.PRODUCT_PRICE_50;
        } else if (view.getId() == R.id.youjoytvpay_btn_alipay_amt100) {
            productItem = Constants.ProductItem.PRODUCT_PRICE_100;
        } else if (view.getId() == R.id.youjoytvpay_btn_alipay_amt500) {
            productItem = Constants.ProductItem.PRODUCT_PRICE_500;
        } else if (view.getId() == R.id.youjoytvpay_btn_alipay_amt1000) {
            productItem = Constants.ProductItem.PRODUCT_PRICE_1000;
        }
        // An unmatched id passes null to the hook.
        onPayButtonClick(productItem);
    }

    protected int getContentResource() {
        return R.layout.activity_alipayselamount;
    }

    /**
     * Empty hook; subclasses override it to start the purchase.
     */
    protected void onPayButtonClick(Constants.ProductItem productItem) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = false;

        // Back finishes the screen. Every other key returns false without calling the Activity
        // default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            bool = true;
        }
        return bool;
    }
}
