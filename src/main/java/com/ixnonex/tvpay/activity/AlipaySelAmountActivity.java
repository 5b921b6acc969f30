/*
 * Amount chooser for the Alipay web flow. It maps the chosen product to a short type code, builds
 * a payment URL from that code and opens it in AlipayWebviewActivity.
 */
package com.ixnonex.tvpay.activity;

import android.content.Intent;
import android.view.View;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;

public class AlipaySelAmountActivity extends AmountChooserActivity implements View.OnClickListener {
    final String tag = "AlipaySelAmountActivity";

    @Override
    protected void onPayButtonClick(Constants.ProductItem productItem) {
        super.onPayButtonClick(productItem);
        String amountType = null;
        // The six price tiers map in order to p1 to p6, so PRODUCT_PRICE_50 becomes "p3". The
        // default branch leaves the type null, and the page is still opened with it.
        switch (productItem) {
            case PRODUCT_PRICE_10:
                amountType = "p1";
                break;
            case PRODUCT_PRICE_30:
                amountType = "p2";
                break;
            case PRODUCT_PRICE_50:
                amountType = "p3";
                break;
            case PRODUCT_PRICE_100:
                amountType = "p4";
                break;
            case PRODUCT_PRICE_500:
                amountType = "p5";
                break;
            case PRODUCT_PRICE_1000:
                amountType = "p6";
                break;
            default:
                break;
        }

        openAlipayWebview(amountType);
    }

    public void openAlipayWebview(String type) {
        // The URL is built by PayManager from this context and the type code; the web activity
        // reads it back under KEY_ALIPAY_URL.
        String url = PayManager.buildAlipayWebUrl(this, type);
        Intent intent = new Intent(this, AlipayWebviewActivity.class);
        intent.putExtra(AlipayWebviewActivity.KEY_ALIPAY_URL, url);
        startActivity(intent);
    }
}
