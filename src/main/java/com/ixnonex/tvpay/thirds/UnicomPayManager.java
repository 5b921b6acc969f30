/*
 * Hands an order to ChannelActivity.pay, using the app id, channel and per-product pay id held by
 * the configured ConfigurationChecker, and maps the result message back to a PayListener. The
 * checker must already have been filled by checkConfiguration before pay runs. The price is sent
 * in hundredths, and the order id travels as the extra data. A single lazily created, synchronized
 * singleton serves every call.
 */
package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mi.ui.ChannelActivity;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.activity.BaseThirdPayer;
import com.ixnonex.tvpay.models.Order;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class UnicomPayManager extends PayManager
{

    private static UnicomPayManager sInstance;

    private UnicomPayManager()
    {
    }

    synchronized public static UnicomPayManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new UnicomPayManager();
        }
        return sInstance;
    }

    @Override
    protected Class<? extends Activity> getChargePage()
    {
        return BaseThirdPayer.class;
    }

    @Override
    public String bulidServerMessage(Context context, Order order)
    {
        JSONObject obj = new JSONObject();
        try
        {
            obj.put("out_trade_no", order.orderId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @Override
    protected void fillArguments(Intent intent)
    {
        super.fillArguments(intent);
    }

    @Override
    protected boolean useDebugPrice()
    {
        // Returns false, and pay itself sends the real product price in every build, with no debug
        // override.
        return false;
    }

    @Override
    public void pay(Activity activity, Order order, PayListener listener)
    {
        ConfigurationChecker config =  ConfigHelper.getConfigurationChecker();
        String appId = config.getAppId();
        String channelId = config.getChannel();
        String payId = config.getThirdId(order.product);
        Constants.ProductItem product = order.product;
        if(Constants.DEBUG)
        {
            Log.d("IXNONEX_SDK", "Unicom pay thirdId: " + payId);
        }
        // The props name uses only the integer part of the price, so a price of 6.50 gives the
        // number 6.
        String propsName = String.format("购买%s乐币", order.product.price.intValue());
        // Price in hundredths, truncated to int: 6.50 × 100 = 650.00, and intValue gives 650.
        int payPrice = order.product.price.multiply(new BigDecimal(100)).intValue();
        String exData = order.orderId;
        if(Constants.DEBUG)
        {
            Log.d("IXNONEX_SDK", 
                    String.format("channelId: %s appId: %s payId: %s propsName: %s payPrice:%s exData:%s",
                            channelId, appId, payId, propsName, payPrice, exData));
        }
        // The no-argument Handler constructor binds MyHandler to the looper of the thread running
        // pay. That thread must therefore have a Looper, and results are delivered on it.
        ChannelActivity.pay(activity, channelId, appId, payId, 
                propsName, payPrice, exData, new MyHandler(listener, order));
    }
    
    class MyHandler extends Handler
    {

        /**
         * Result codes expected in msg.arg1; any other value notifies no listener.
         */
        private static final int PAY_SUCCESS = 1;
        private static final int PAY_CANCEL = 2;
        private static final int PAY_FAILURE = 3;
        
        private PayListener payListener;
        private Order order;

        public MyHandler(PayListener payListener, Order order)
        {
            this.payListener = payListener;
            this.order = order;
        }

        @Override
        public void handleMessage(Message msg)
        {
            if(Constants.DEBUG)
            {
                Log.d("IXNONEX_SDK",
                        String.format("Unicom pay callback: orderId(%s), result(%s)", (String) msg.obj, msg.arg1));
            }
            switch (msg.arg1)
            {
                case PAY_SUCCESS:
                    if(payListener != null)
                    {
                        payListener.onPaySuccess();
                    }
                    break;
                case PAY_CANCEL:
                    if(payListener != null)
                    {
                        payListener.onPayFailed(Constants.PayStatusCode.PAY_CANCEL);
                    }
                    break;
                case PAY_FAILURE:
                    if (payListener != null)
                    {
                        payListener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
                    }
                    break;
            }
            // This cast runs for every message, so msg.obj must be a String or null.
            String orderId = (String) msg.obj;
        }

    }

}
