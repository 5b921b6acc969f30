/*
 * Channel payer activity that keeps the order it was given, so the parameterless pay can send the
 * same order again. Both paths use AliyunPayListener, which only logs or shows a toast in debug
 * builds.
 */
package com.ixnonex.tvpay.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.Order;

public class AliyunPayer extends BaseThirdPayer {

    /**
     * Saved by pay(Order) and cleared in onDestroy.
     */
    private Order order;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 发起支付请求
     * @param order 开发商订单
     */
    @Override
    protected void pay(final Order order) {
        this.order = order;

        //获取当前支付渠道的支付管理器
        PayManager payerManager = ConfigHelper.getPayManager();
        // A new listener instance is created for each request.
        payerManager.pay(this, order, new AliyunPayListener());
    }

    /**
     * 使用已保存的订单再次发起支付请求
     */
    protected void pay() {
        // Resends the saved order, which is null before pay(Order) runs or after onDestroy.
        PayManager payerManager = ConfigHelper.getPayManager();
        payerManager.pay(this, order, new AliyunPayListener());
    }

    @Override
    protected void onDestroy() {
        order = null;
        super.onDestroy();
    }

    class AliyunPayListener implements PayListener {

        @Override
        public void onPaySuccess() {
            // Both callbacks act only when Constants.DEBUG is set, so the failure toast appears
            // only in debug builds.
            if (Constants.DEBUG) {
                Log.d("IXNONEX_SDK", "AliyunPayListener onPaySuccess ");
            }
        }

        @Override
        public void onPayFailed(Constants.PayStatusCode status) {
            if (Constants.DEBUG) {
                Log.d("IXNONEX_SDK", "AliyunPayListener onPayFailed " + status);
                Toast.makeText(AliyunPayer.this.getApplicationContext(), "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
