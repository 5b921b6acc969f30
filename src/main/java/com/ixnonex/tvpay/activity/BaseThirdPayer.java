/*
 * Base activity for third-party channel payments. On create it runs the channel's configuration
 * check and then the init hook. When an amount is chosen, it fetches an order from the pay manager
 * in the background and passes it to pay. Subclasses override init and pay; the default pay uses
 * MyPayListener. Back leaves through exit, which tells the SDK the pay screen closed and refreshes
 * the balance before finishing.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.R;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.models.Order;

public class BaseThirdPayer extends AmountChooserActivity {

    /**使用支付活动窗口时价格key*/
    public static final String KEY_PAYMENT_PRICE = "third_payment_price";
    /**使用支付活动窗口时数量key*/
    public static final String KEY_PAYMENT_QUANTITY = "third_payment_quantity";

    protected static final String TAG = "ThirdPayer";
    protected static final boolean DEBUG = Constants.DEBUG;

    /**当前购买的支付项*/
    private Constants.ProductItem productItem;
    /**当前购买的数量*/
    private int productQuantity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate, so the layout and buttons are already set up. The
        // configuration check comes before the subclass init hook.
        checkConfiguration();
        init(this);
    }

    @Override
    protected int getContentResource() {
        // This layout must hold the six amount button ids that AmountChooserActivity looks up.
        return R.layout.activity_letv_payment;
    }

    @Override
    protected void onPayButtonClick(Constants.ProductItem productItem) {
        super.onPayButtonClick(productItem);
        // Quantity is fixed at 1. Product and quantity are kept in fields that the order task
        // reads when it finishes.
        this.productItem = productItem;
        productQuantity = 1;//default 1
        requestOrderNumber();
    }

    /**
     * 弹消息
     *
     * @param msg 需要显示的消息
     */
    private void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 检查当前配置
     */
    private void checkConfiguration() {
        ConfigurationChecker configurationChecker = ConfigHelper.getConfigurationChecker();
        configurationChecker.checkConfiguration(this.getApplicationContext());
    }

    /**
     * 获得当前渠道的订单编号
     */
    private void requestOrderNumber() {
        // The dialog appears on the UI thread, generateOrder runs on a background thread, and the
        // result returns to the UI thread.
        new AsyncTask<Void, Void, Order>() {

            ProgressDialog dialog = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                this.dialog = new ProgressDialog(BaseThirdPayer.this,ProgressDialog.THEME_HOLO_LIGHT);
                this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Not cancelable, so back cannot dismiss it and the user cannot pick another
                // amount while the order is being fetched.
                this.dialog.setCancelable(false);
                this.dialog.setMessage("正在获取订单");
                this.dialog.show();
            }

            @Override
            protected Order doInBackground(Void... params) {
                // 获取当前支付渠道
                PayManager mgr = ConfigHelper.getPayManager();
                // Runs off the main thread, so generating the order does not block the UI.
                return mgr.generateOrder(BaseThirdPayer.this, productItem);
            }

            @Override
            protected void onPostExecute(Order order) {
                // Dismissed only if still showing, before the order is handled.
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }

                // A null order shows a toast and pays nothing. Otherwise the stored product and
                // quantity are copied onto the order before pay.
                if (order != null){
                    order.product = productItem;
                    order.productQuantity = productQuantity;
                    pay(order);
                }else{
                    showMessage("对不起，获取订单失败。");
                }
            }
        }.execute();
    }


    /**
     * 发起支付请求
     * @param order 开发商订单
     */
    protected void pay(final Order order) {
        //获取当前支付渠道的支付管理器
        PayManager payManager = ConfigHelper.getPayManager();
        // MyPayListener only logs in debug builds.
        payManager.pay(this, order, new MyPayListener());
    }

    /**
     * 初始化第三方支付，供子类重写
     * @param context 当前Activity
     */
    protected void init(Activity context) {

    }

    /**
     * 退出支付界面并同步账户余额
     * @param context 当前Activity
     */
    protected void exit(Activity context) {
        // The listener is told the pay screen closed, a background balance refresh starts, and
        // then the activity finishes. If the SDK is not initialised, the refresh reports init
        // failure instead.
        IxnoNexCommon sdk = IxnoNexCommon.getInstance();
        sdk.onExitPay();
        sdk.syncAccountBalance();
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = false;
        // Back is always consumed through exit. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit(this);
            bool = true;
        }
        return bool;
    }

    class MyPayListener implements PayListener {
        @Override
        public void onPaySuccess() {
            // Both callbacks do nothing unless DEBUG is set.
            if(DEBUG){
                String threadName = Thread.currentThread().getName();
                Log.d("IXNONEX_SDK", "onPaySuccess threadName " + threadName);
            }
        }

        @Override
        public void onPayFailed(Constants.PayStatusCode status) {
            if(DEBUG){
                String threadName = Thread.currentThread().getName();
                Log.d("IXNONEX_SDK", "onPayFailed "+status +" threadName " + threadName);
                Toast.makeText(BaseThirdPayer.this.getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
