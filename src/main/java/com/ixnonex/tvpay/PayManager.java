/*
 * Defines an abstract base for pay-channel implementations: subclasses supply the charge Activity,
 * the pay call and the server message, and the base gives default no-op lifecycle hooks. It
 * creates orders by posting device, app, channel and amount parameters to the order-creation URL
 * and parsing the JSON reply into an Order, with a test amount swapped in for debug builds. After
 * a payment, notifyServer picks a report URL from the configured pay channel and posts an
 * MD5-signed notice on an AsyncTask, repeating on failure. It also builds a web charge URL
 * carrying a device, app and amount token.
 */
package com.ixnonex.tvpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ixnonex.tvpay.helperclass.Requester;
import com.ixnonex.tvpay.models.Order;
import com.ixnonex.tvpay.utils.Config;
import com.ixnonex.tvpay.utils.Device;
import com.ixnonex.tvpay.utils.MD5Tool;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付管理类
 *
 */
public abstract class PayManager
{
    /**
     * 获取meta-data中的配置值
     * @param context
     * @param key
     * @return
     */
    public static String getMetaData(Context context, String key)
    {
        return ConfigHelper.getMetaData(context, key);
    }

    /**
     * 生成服务器端在通知支付结果需要的信息
     * @param context
     * @param order
     * @return
     */
    public abstract String bulidServerMessage(Context context, Order order);

    /**
     * 判断是否有账户系统的接口,需要取消时实现该接口,return false即可
     * 
     * @return
     */
    public boolean hasAccountSystem()
    {
        // Default means no account system; subclasses that have one override this to return true.
        return false;
    }

    /**
     * 账户积点接口需要实现这个方法
     * 
     * @return
     */
    public BigDecimal buyVirtualCurrencyForOneRMB()
    {
        // Default rate is one unit of virtual currency per one RMB; subclasses override it for
        // other rates.
        return new BigDecimal(1);
    }

    /**
     * 退出SDK
     * @param context
     */
    public void exit(Context context)
    {
        // do nothing now
    }

    /**
     * 初始化SDK信息
     * @param context
     */
    public void init(Context context)
    {
        // do nothing now
    }

    /**
     * 用于处理一些特殊需要在activity的OnStart方法中进行的操作
     * @param context
     */
    public void initOnStart(Context context)
    {
        // do nothing now
    }

    /**
     * 跳转到充值页面
     * @param context
     */
    public void jumpToChargePage(Context context)
    {
        // getChargePage is resolved by the subclass, and fillArguments runs before startActivity
        // so that any extra Intent parameters are present when the page opens.
        Intent intent = new Intent(context, getChargePage());
        fillArguments(intent);
        context.startActivity(intent);
    }

    /**
     * 跳转到充值页面需要跳转的Activity
     * @return
     */
    protected abstract Class<? extends Activity> getChargePage();

    /**
     * 为跳转到充值页面的Intent填充必要的参数
     * @param intent
     */
    protected void fillArguments(Intent intent)
    {
        // do nothing now
    }

    /**
     * 支付接口
     * 
     * @param activity
     * @param order
     * @param payListener
     */
    public abstract void pay(Activity activity, Order order, PayListener payListener);

    /**
     * 获取支付宝充值接口请求地址
     * 
     * @return
     */
    public static String buildAlipayWebUrl(Context context, String chargeAmount)
    {
        String host = Config.getAlipayRequestUrl();
        IxnoNexCommon sdk = IxnoNexCommon.getInstance();

        // Reads the device id through the application context, not the caller's context.
        String did = Device.getDeviceId(context.getApplicationContext());
        String appid = String.valueOf(sdk.getAppId());

        // rand is the current time in milliseconds and is sent as its own query parameter, outside
        // the token.
        String rand = String.valueOf(new Date().getTime());
        // The token input is plain concatenation: device id "abc", app id "12" and amount "5" give
        // "abc125" before it is passed through dontTouchMePlease.
        String token = did + appid + chargeAmount;
        if (sdk != null)
        {
            token = sdk.dontTouchMePlease(token);
        }
        // Values are inserted without URL encoding, and the charge amount goes in the ptype
        // parameter.
        String param = String.format("?did=%s&appid=%s&ptype=%s&rand=%s&token=%s", did, appid,
                chargeAmount, rand, token);
        return new StringBuffer().append(host).append(param).toString();
    }

    // 调试模式下是否使用调试金额
    protected boolean useDebugPrice()
    {
        // Default true: in debug builds the amount becomes the pay channel's debugAmountRMB;
        // return false to use the configuration checker's third-party test amount instead.
        return true;
    }

    // 获取订单id
    public Order generateOrder(Context context, Constants.ProductItem productItem)
    {
        IxnoNexCommon sdk = IxnoNexCommon.getInstance();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(Constants.ParamsName.DEVICE_ID, Device.getDeviceId(context));
        params.put(Constants.ParamsName.APP_ID, String.valueOf(sdk.getAppId()));
        params.put(Constants.ParamsName.MARKET_CHANNEL, sdk.getAppChannel());
        params.put(Constants.ParamsName.CHARGE_CHANNEL_ID, sdk.getPayChannel());
        double amountRMB = productItem.price.doubleValue();
        // 不正式版本的测试金额
        amountRMB = setDebugPrice(amountRMB);
        // The amount is sent as String.valueOf(double), so a price of 1 is sent as "1.0".
        params.put(Constants.ParamsName.AMOUNT, String.valueOf(amountRMB));
        String resultStr = Requester.post(Constants.Url.CREATE_ORDER, params);
        // TextUtils.isEmpty treats both null and "" as empty, so either reply makes the method
        // return null without parsing.
        if (TextUtils.isEmpty(resultStr))
        {
            return null;
        }
        try
        {
            if (Constants.DEBUG)
            {
                Log.d(Constants.DEBUG_TAG, "generateOrder params " + params);
                Log.d(Constants.DEBUG_TAG, "generateOrder result " + resultStr);
            }
            JSONObject resultObj = new JSONObject(resultStr);
            Order order = new Order();
            // getString throws JSONException if any of the three fields is absent, and the catch
            // below then returns null rather than a partly filled Order.
            order.orderId = resultObj.getString(Constants.ParamsName.TRADE_ID);
            order.amount = resultObj.getString(Constants.ParamsName.TRADE_AMOUNT);
            order.status = resultObj.getString(Constants.ParamsName.TRADE_STATUS);
            return order;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes the amount only when Constants.DEBUG is set; otherwise the product price passes
     * through unchanged.
     */
    private double setDebugPrice(double amountRMB)
    {
        if (Constants.DEBUG)
        {
            if (useDebugPrice())
            {
                amountRMB = ConfigHelper.getPayChannel().debugAmountRMB;
            }
            else
            {
                ConfigurationChecker checker = ConfigHelper.getConfigurationChecker();
                if (checker.getThirdTestAmount() != null)
                {
                    try
                    {
                        // A test amount of "0.01" parses to 0.01 and replaces the price; an
                        // unparsable string throws, and the catch keeps the price.
                        amountRMB = Double.parseDouble(checker.getThirdTestAmount());
                    }
                    catch (Exception e)
                    {
                        // 测试金额格式错误时保留原金额
                    }
                }
            }
        }
        return amountRMB;
    }

    protected void notifyServer(String transactionId, String orderNumber)
    {
        Constants.PayChannel payChannel = ConfigHelper.getPayChannel();
        String notifyUrl = null;
        // Only LESHENG and UNICOM have report URLs; any other channel, including null, is logged
        // and no report is sent.
        if (payChannel == Constants.PayChannel.LESHENG)
        {
            notifyUrl = Constants.Url.LESHENG_REPORT;
        }
        else if (payChannel == Constants.PayChannel.UNICOM)
        {
            notifyUrl = Constants.Url.UNICOM_REPORT;
        }
        if (notifyUrl == null)
        {
            Log.e(Constants.DEBUG_TAG,
                    String.format("notifyServer error: unknown pay channel %s", payChannel));
            return;
        }
        // Starts the chain of attempts with count 0.
        notifyServer(notifyUrl, transactionId, orderNumber, 0);
    }

    private void notifyServer(final String notifyUrl, final String transactionId,
            final String orderNumber, final int count)
    {
        // Each attempt runs in its own AsyncTask, and the next one is started from onPostExecute,
        // so attempts run one after another, never at once.
        new AsyncTask<Void, Void, Boolean>()
        {
            @Override
            protected Boolean doInBackground(Void... params)
            {
                // Attempts with count 0 to 3 post; the attempt at count 4 returns false without
                // posting, and onPostExecute then stops, so at most four posts are made.
                if (count > 3)
                {
                    return false;
                }
                String response = null;
                try
                {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("out_trade_no", transactionId);
                    map.put("trade_no", orderNumber);
                    // The signature covers out_trade_no and trade_no together with the SDK token,
                    // in that order.
                    map.put("sign", sign(transactionId, orderNumber));
                    response = Requester.post(notifyUrl, map);
                    if (Constants.DEBUG)
                    {
                        Log.d(Constants.DEBUG_TAG, "Liantong pay notifiy:" + map);
                        Log.d(Constants.DEBUG_TAG, "Liantong pay notifiy result:" + response);
                    }
                }
                catch (Exception e)
                {
                    // Any exception leaves response null, which counts as a failure and leads to
                    // another attempt.
                    Log.e(Constants.DEBUG_TAG, "notifyServer error", e);
                }
                // 返回'result',客户端认为服务器成功接收
                return "result".equals(response);
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                // result is false for any reply other than the exact string "result", including
                // null.
                if (!result && count <= 3)
                {
                    // 发送失败，尝试次数+1
                    notifyServer(notifyUrl, transactionId, orderNumber, count + 1);
                }
            }

        }.execute();
    }

    private String sign(String transactionId, String orderNumber)
    {
        // With transaction "T1", order "O2" and token "k", the string hashed is "T1O2k".
        String str = transactionId + orderNumber + IxnoNexCommon.getInstance().getToken();
        return MD5Tool.getMD5Encoding(str);
    }
}
