/*
 * Connects login, logout and pay to MiCommplatform from the Xiaomi game-center SDK. initOnStart
 * validates the configured checker, then initializes MiCommplatform with the checker's app id and
 * key. Login results fan out to every listener in the shared loginListeners set, while logout and
 * pay each report to the single listener passed in. Every SDK callback is reposted to the main
 * looper before any listener runs, and each SDK result code is mapped onto a Constants status
 * code. queryOrder builds and sends a signed order query.
 */
package com.ixnonex.tvpay.thirds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.entry.MiGameType;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.LoginListener;
import com.ixnonex.tvpay.LogoutListener;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.activity.XiaomiPayer;
import com.ixnonex.tvpay.helperclass.Requester;
import com.ixnonex.tvpay.models.LoginAccount;
import com.ixnonex.tvpay.models.Order;
import com.ixnonex.tvpay.utils.HmacSHA1Encryption;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiPayManager extends AccountPayManager
{
    /**
     * Parameter names for queryOrder. Their exact case matters, because the TreeMap orders the
     * signed string by them.
     */
    static final String APP_ID = "appId";
    static final String CP_ORDER_ID = "cpOrderId";
    static final String UID = "UID";
    static final String SIGNATURE = "SIGNATURE";

    private static XiaomiPayManager sInstance;

    /**
     * A copy-on-write set: duplicates are ignored, and the login callback iterates over a
     * snapshot. Listeners can therefore be added or removed while a callback is running without a
     * ConcurrentModificationException.
     */
    private Set<LoginListener> loginListeners = new CopyOnWriteArraySet<LoginListener>();

    private XiaomiPayManager()
    {
    }

    synchronized public static XiaomiPayManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new XiaomiPayManager();
        }
        return sInstance;
    }

    @Override
    public void initOnStart(Context context)
    {
        super.initOnStart(context);
        initXiaomiIfNecessary(context);
    }

    private void initXiaomiIfNecessary(Context context)
    {
        // Uses whichever checker ConfigHelper provides. checkConfiguration throws when values are
        // missing, so MiCommplatform.Init is reached only after the checker's validation passes.
        ConfigurationChecker config =  ConfigHelper.getConfigurationChecker();
        config.checkConfiguration(context);
        String appId = config.getAppId();
        String appKey = config.getAppKey();
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);
        appInfo.setAppType(MiGameType.online);
        MiCommplatform.Init(context, appInfo);
    }

    @Override
    public void addLoginListener(LoginListener loginListener)
    {
        loginListeners.add(loginListener);
    }

    @Override
    public void addLoginListener(Collection<LoginListener> loginListener)
    {
        loginListeners.addAll(loginListener);
    }

    @Override
    public void remmoveLoginListener(LoginListener loginListener)
    {
        loginListeners.remove(loginListener);
    }

    @Override
    public void exit(Context context)
    {
        // The set is cleared first, so a login callback that arrives after exit finds it empty and
        // notifies nobody.
        loginListeners.clear();
        super.exit(context);
    }

    @Override
    protected Class<? extends Activity> getChargePage()
    {
        return XiaomiPayer.class;
    }

    @Override
    public void login(Activity context)
    {
        if (loginListeners == null)
        {

        }
        MiCommplatform platform = MiCommplatform.getInstance();
        // The wrapper keeps a reference to the live set, not a copy. The listeners notified are
        // the ones registered when the result arrives.
        XiaomiLoginListener xiaomiLoginListener = new XiaomiLoginListener(loginListeners);
        platform.miLogin(context, xiaomiLoginListener);
    }

    @Override
    public void logout(Activity context, LogoutListener listener)
    {
        MiCommplatform platform = MiCommplatform.getInstance();
        // The logout result comes back through an OnLoginProcessListener, which here wraps the
        // caller's single listener.
        platform.miLogout(new XiaomiLogoutListener(listener));
    }

    @Override
    public String bulidServerMessage(Context context, Order order)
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
        return obj.toString();
    }

    @Override
    public void pay(Activity activity, Order order, PayListener listener)
    {
        IxnoNexCommon sdk = IxnoNexCommon.getInstance();
        BigDecimal accountBalance = sdk.getAccountBalance();
        PayManager mgr = ConfigHelper.getPayManager();
        MiBuyInfoOnline onlineItem = new MiBuyInfoOnline();
        onlineItem.setCpOrderId(order.orderId);
        // The user info is built by whatever PayManager ConfigHelper returns, which need not be
        // this instance, so that manager's bulidServerMessage decides the content.
        onlineItem.setCpUserInfo(mgr.bulidServerMessage(activity, order));
        // Total in RMB is the unit price times the quantity, for example 6 × 2 = 12.0.
        double amount = order.product.price.multiply(new BigDecimal(order.productQuantity)).doubleValue();
        // Converted to virtual currency as amount × buyVirtualCurrencyForOneRMB(), then truncated
        // by intValue, so any fractional part is dropped.
        int mibi = new BigDecimal(amount).multiply(buyVirtualCurrencyForOneRMB()).intValue();
        if(Constants.DEBUG)
        {
            Log.d("IXNONEX_SDK", "charge mibi: " + mibi + " accountBalance: " + accountBalance.toPlainString());
            // Debug builds replace the computed amount with the channel's
            // debugAmountVirtualCurrency, cast to int. The log line above still shows the computed
            // value.
            mibi = (int) ConfigHelper.getPayChannel().debugAmountVirtualCurrency;
        }
        onlineItem.setMiBi(mibi);
        Bundle bundle = new Bundle();
        // toPlainString avoids exponent notation, so 1E+3 is sent as 1000.
        bundle.putString("balance", accountBalance.toPlainString());
        try
        {
            MiCommplatform mi = MiCommplatform.getInstance();
            String generateCpOrderId = mi.generateCpOrderId();
            if(Constants.DEBUG)
            {
                Log.d("IXNONEX_SDK", "generateCpOrderId " + generateCpOrderId);
            }
            mi.miUniPayOnline(activity, onlineItem, bundle, new XiaomiPayProcessListener(listener));
        }
        catch (Exception e)
        {
            // Any exception thrown while starting the payment is reported as PAY_FAIL right away
            // on the calling thread. It is not posted to the main looper the way SDK callbacks
            // are.
            Log.e("IXNONEX_SDK", "Pay error", e);
            if (listener != null)
            {
                listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
            }
        }
    }

    /**
     * 查询订单
     */
    public void queryOrder(Activity context, String uid, String cpOrderId, String appSercet,
                           String appId)
    {
        // TreeMap sorts its keys in String order, where uppercase letters come before lowercase.
        // The signed text is therefore UID=<uid>&appId=<appId>&cpOrderId=<cpOrderId>.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        treeMap.put(APP_ID, appId);
        treeMap.put(CP_ORDER_ID, cpOrderId);
        treeMap.put(UID, uid);
        StringBuffer sb = new StringBuffer();
        Set<String> keySet = treeMap.keySet();
        for(String key : keySet)
        {
            sb.append(key).append("=").append(treeMap.get(key)).append("&");
        }
        // 去掉"&"
        sb.deleteCharAt(sb.length() - 1);
        // The trailing & has just been removed; with three entries always present, the buffer is
        // never empty at that point. HMAC-SHA1 keyed with appSercet signs the sorted string, and
        // SIGNATURE is added only afterwards, so it is not part of its own input.
        String sign = HmacSHA1Encryption.HmacSHA1Encrypt(sb.toString(), appSercet);
        treeMap.put(SIGNATURE, sign);
        Requester.get("http://mis.migc.xiaomi.com/api/biz/service/queryOrder.do", treeMap);
    }

    public void verifySession(String appId, String session, String uid)
    {
    }

    class XiaomiPayProcessListener implements OnPayProcessListener
    {
        PayListener listener;

        XiaomiPayProcessListener(PayListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void finishPayProcess(final int code)
        {
            // With a null listener the result is dropped. Otherwise a main-looper Handler is
            // created for each callback, so the listener always runs on the main thread.
            if (listener != null)
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // result codes reported by the Xiaomi SDK
                        switch (code)
                        {
                            // Code 0 is success. Codes -12 and -18004 map to PAY_CANCEL, -18006 to
                            // PAY_EXECUTED and -102 to PAY_NOT_LOGIN. Code -18003 and every
                            // unlisted code map to PAY_FAIL.
                            case 0:
                                listener.onPaySuccess();
                                break;
                            case -12:
                            case -18004:
                                listener.onPayFailed(Constants.PayStatusCode.PAY_CANCEL);
                                break;
                            case -18003:
                                listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
                                break;
                            case -18006:
                                listener.onPayFailed(Constants.PayStatusCode.PAY_EXECUTED);
                                break;
                            case -102:
                                listener.onPayFailed(Constants.PayStatusCode.PAY_NOT_LOGIN);
                                break;
                            default:
                                listener.onPayFailed(Constants.PayStatusCode.PAY_FAIL);
                                break;
                        }
                    }
                });
            }
        }
    }

    class XiaomiLoginListener implements OnLoginProcessListener
    {

        private Set<LoginListener> listeners;

        private XiaomiLoginListener(Set<LoginListener> listeners)
        {
            this.listeners = listeners;
        }

        @Override
        public void finishLoginProcess(final int code, final MiAccountInfo account)
        {
            // login always passes the initialized, never-reassigned field, so the else branch is
            // the one that runs. An empty set means the result reaches nobody.
            if(listeners == null)
            {
                Log.e("IXNONEX_SDK", "xiaomi finishLoginProcess, but listener is null." );
            }
            else
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        switch (code)
                        {
                            case 0:
                                // account is read only when the code is 0. The LoginAccount is
                                // built once, with true as its third argument, and that same
                                // object goes to every listener.
                                long uid = account.getUid();
                                String session = account.getSessionId();
                                final LoginAccount loginAccount = new LoginAccount(uid, session, true);
                                for(LoginListener listener : listeners)
                                {
                                    listener.onLoginSuccess(loginAccount);
                                }
                                if(Constants.DEBUG){ 
                                    Log.e("IXNONEX_SDK", "xiaomi finishLoginProcess account " + loginAccount );
                                }
                                break;
                            // -12 maps to LOGIN_CANCEL, -18006 to LOGIN_EXECUTED and any other
                            // code to LOGIN_FAIL, and each is sent to every listener.
                            case -12: 
                                for(LoginListener listener : listeners)
                                {
                                    listener.onLoginFailed(Constants.LoginStatusCode.LOGIN_CANCEL);
                                }
                                break;
                            case -18006:
                                for(LoginListener listener : listeners)
                                {
                                    listener.onLoginFailed(Constants.LoginStatusCode.LOGIN_EXECUTED);
                                }
                                break;
                            default:
                                for(LoginListener listener : listeners)
                                {
                                    listener.onLoginFailed(Constants.LoginStatusCode.LOGIN_FAIL);
                                }
                                break;
                        }
                    }

                });
            }
        }

    }

    /**
     * Implements the login callback interface because miLogout reports through it; the code it
     * receives decides whether the logout succeeded.
     */
    class XiaomiLogoutListener implements OnLoginProcessListener
    {

        private LogoutListener listener;

        private XiaomiLogoutListener(LogoutListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void finishLoginProcess(final int code, final MiAccountInfo account)
        {
            if(listener == null)
            {
                Log.e("IXNONEX_SDK", "xiaomi finishLoginProcess, but listener is null." );
            }
            else
            {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        switch (code)
                        {
                            // Only code -104 counts as a successful logout, and only then is
                            // account read to build the LoginAccount passed on. Every other code
                            // calls onLogoutFailed.
                            case -104:
                                long uid = account.getUid();
                                String session = account.getSessionId();
                                final LoginAccount loginAccount = new LoginAccount(uid, session, true);
                                listener.onLogoutSuccess(loginAccount);
                                break;
                            default:
                                listener.onLogoutFailed();
                                break;
                        }
                    }

                });
            }
        }

    }

}
