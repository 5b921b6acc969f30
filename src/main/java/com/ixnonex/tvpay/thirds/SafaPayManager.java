/*
 * Sends an order through the XMXPayManager SDK and turns its numeric status callbacks into
 * PayListener results. pay packs a PayInfo with the order id as JSON custom data, the notify URL,
 * a fixed name, a quantity of one and the product price. It then hands the PayInfo to the SDK with
 * a SafaPayListener that wraps the caller's listener. That wrapper posts each callback to the main
 * thread, where each status becomes success, failure or no report at all. A single shared instance
 * is created lazily through getInstance.
 */
package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.XMXPayManager;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.SafaPayer;
import com.ixnonex.tvpay.models.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class SafaPayManager extends PayManager
{
    private static final String PARAM_NOTIFIY_URL = "http://pay.paysdk.example/static/new_sdk/safa.php";
    private static final String TAG = "SafaPayManager";

    /**
     * Created on the first getInstance call and reused afterwards; the private constructor leaves
     * getInstance as the only way to obtain one.
     */
    private static SafaPayManager sInstance;

    private SafaPayManager()
    {
    }

    public static SafaPayManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SafaPayManager();
        }
        return sInstance;
    }

    @Override
    public String bulidServerMessage(Context context, Order order)
    {
        return bulidServerMessageObject(context, order).toString();
    }

    /**
     * Builds {"out_trade_no": orderId}. A JSONException is only printed, so the caller still gets
     * the object in whatever state put left it. Both bulidServerMessage and pay use this method,
     * so the string form and the SDK custom data carry the same content.
     */
    public JSONObject bulidServerMessageObject(Context context, Order order)
    {
        JSONObject obj = new JSONObject();
        try
        {
            // the order id is sent as out_trade_no
            obj.put("out_trade_no", order.orderId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    protected Class<? extends Activity> getChargePage()
    {
        return SafaPayer.class;
    }

    @Override
    public void pay(Activity activity, Order order, PayListener listener)
    {
        PayInfo payInfo = new PayInfo();
        payInfo.setCustomData(bulidServerMessageObject(activity, order));
        payInfo.setNotifyUrl(PARAM_NOTIFIY_URL);
        payInfo.setName("乐币");
        payInfo.setQuantity(1);
        double price;
        price = order.product.price.doubleValue();
        // In debug builds the product price is replaced by the configured channel's
        // debugAmountRMB, so the SDK charges that amount instead. The order's product quantity is
        // not read here, since the PayInfo quantity is fixed at one.
        if (Constants.DEBUG)
        {
            price = ConfigHelper.getPayChannel().debugAmountRMB;
        }
        payInfo.setPrice(price);
        // The result arrives later through SafaPayListener rather than as a return value, so pay
        // itself reports nothing to the listener.
        XMXPayManager.getInstance(activity.getApplicationContext()).pay(payInfo, new SafaPayListener(
                listener));
    }

    private class SafaPayListener implements XMXPayManager.PayCallback
    {
        private PayListener payListener;
        private Handler handler;

        private SafaPayListener(PayListener payListener)
        {
            this.payListener = payListener;
            // Bound to the main looper, so whatever thread the SDK calls back on, payListener is
            // invoked on the main thread.
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void OnStatusCallback(int status, PayInfo info)
        {
            // A null PayInfo or a null listener is logged and dropped, and the caller then gets
            // neither success nor failure.
            if (info == null)
            {
                Log.e(TAG, "pay callback returns, but PayInfo is null");
                return;
            }
            if (payListener == null)
            {
                Log.e(TAG, "pay callback returns, but payListener is null");
                return;
            }
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean successful = false;
                    // Only status 6 counts as success. Statuses 1, 5 and 7 return without
                    // notifying anyone, so the caller keeps waiting for a later callback. Statuses
                    // 0, 2 and 4, and any unlisted value, report PAY_FAIL.
                    switch (status)
                    {
                        case 0:
                            if(Constants.DEBUG){ Log.d(TAG, "请求订单超时 " + info.getCallbackOrderID()); }
                            break;
                        case 1:
                            if(Constants.DEBUG){ Log.d(TAG, "订单信息返回 " + info.getCallbackOrderID()); }
                            return;
                        case 2:
                            if(Constants.DEBUG){ Log.d(TAG, "订单信息请求出错 ");  }
                            break;
                        case 4:
                            if(Constants.DEBUG){  Log.d(TAG, "请求订单状态出错 " + info.getCallbackOrderID()); }
                            break;
                        case 5:
                            if(Constants.DEBUG){  Log.d(TAG, " 订单状态 打开 " + info.getCallbackOrderID()); }
                            return;
                        case 6:
                            if(Constants.DEBUG){   Log.d(TAG, "支付成功 订单号" + info.getCallbackOrderID()); }
                            successful = true;
                            break;
                        case 7:
                            if(Constants.DEBUG){   Log.d(TAG, " 订单状态 关闭 " + info.getCallbackOrderID()); }
                            return;
                        default:
                            if(Constants.DEBUG){ Log.d(TAG, "请求订单未知结果 " + info.getCallbackOrderID()); }
                            break;
                    }
                    if (successful)
                    {
                        payListener.onPaySuccess();
                    }
                    else
                    {
                        payListener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
                    }
                }
            });
        }
    }
}
