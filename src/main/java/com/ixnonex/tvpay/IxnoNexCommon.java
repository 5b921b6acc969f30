/*
 * Holds the process-wide state of the TV payment SDK and routes app calls to the configured
 * channel's pay manager. The app gets the single instance, registers a TvPayListener and calls
 * init, which stores the app settings, parses the channel from the activity and starts a device
 * report. Init only counts as done once onDeviceReportCompleted sees a code 0 reply and sets
 * inited. login, switchAccount, logout, syncAccountBalance, deposit and pay check that status
 * first and otherwise report onSDKInitFailed. The background callbacks parse JSON replies, update
 * the cached AccountInfo balance and forward results to the listener.
 */
package com.ixnonex.tvpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.ixnonex.tvpay.helperclass.DeviceReporter;
import com.ixnonex.tvpay.helperclass.PayRequestor;
import com.ixnonex.tvpay.helperclass.PullBalance;
import com.ixnonex.tvpay.models.AccountInfo;
import com.ixnonex.tvpay.thirds.AccountPayManager;

import java.math.BigDecimal;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class IxnoNexCommon {
    static final String tag = "IxnoNexCommon";
    //支付返回，支付成功
    public static final int payErrorOK = 0;
    //支付返回，无效的令牌时候
    public static final int payErrorInvalidToken = 1;
    //支付返回，无效的用户
    public static final int payErrorInvalidUser = 2;
    //支付返回，无效的金额
    public static final int payErrorInvalidAmount = 3;
    //支付返回，余额不足
    public static final int payErrorInsufficientBalance = 4;
    //支付返回，无效的应用
    public static final int payErrorInvalidApp = 5;
    //支付返回，无效的订单
    public static final int payErrorInvalidOrderId = 6;
    //支付返回，其他问题
    public static final int payErrorOther = 7;
    //沙箱环境
    @Deprecated
    public static int SANDBOX_ENV = 1;
    //生产环境
    public static int PROD_ENV = 2;
    /**
     * Created lazily by getInstance and cleared by exit. While it is null, getSDKInitStatus
     * reports false, so after exit a new instance must be created and initialised again.
     */
    static IxnoNexCommon inst = null;

    /**
     * Set true only in onDeviceReportCompleted on a code 0 reply, not by init itself, so calls
     * made between init and that callback are refused.
     */
    private Boolean inited = false;
    private int appId = 0;
    private String appName = "";
    private String channel = "default";
    /**
     * Stays SANDBOX_ENV until init overwrites it with appEnv.
     */
    private int env = SANDBOX_ENV;
    private Activity curActivity = null;
    private String payChannel;
    private TvPayListener listener = null;
    /**
     * Created in init with a zero balance and the guest flag true. getAccountBalance dereferences
     * it, so it must follow init.
     */
    private AccountInfo user = null;
    /**
     * Millisecond timestamp of the last accepted deposit call. deposit uses it to drop repeats
     * that come within 1500 ms.
     */
    private long lastCallDepositTime = 0;
    /**
     * Stays null until the first registration. A CopyOnWriteArraySet stores a repeated listener
     * once and can be iterated while listeners are added or removed.
     */
    private Set<LoginListener> loginListeners;

    protected IxnoNexCommon() {
    }

    /**
     * 获取YouJoyCommon单例对象
     *
     * @return IxnoNexCommon SDK
     */
    public static synchronized IxnoNexCommon getInstance() {
        // Because the method is synchronized, two threads cannot create two instances. After exit
        // it returns a fresh instance with default fields.
        if (inst == null) {
            inst = new IxnoNexCommon();
        }
        return inst;
    }

    /**
     * 注册应用层用于接收回调接口实例对象的地址，供SDK在恰当机会调用接口方法使用
     *
     * @param listener 应用层用于接收回调接口实例对象
     */
    public void registerSDKListener(TvPayListener listener) {
        // Registering the same listener again is a no-op, and a different one replaces it.
        if (this.listener != listener)
            this.listener = listener;
    }

    /**
     * 注销应用层设置的监听器
     */
    public void unregisterSDKListener() {
        listener = null;
    }

    /**
     * SDK初始化方法
     *
     * @param appId      应用的APPID
     * @param appName    应用的名称
     * @param appEnv     应用的运行环境
     * @param appChannel 应用发行渠道
     * @param curActivity 当前启动SDK的Activity，一般是传this
     */
    public synchronized void init(int appId, String appName, int appEnv, String appChannel, Activity curActivity) {
        // When already initialised, it only re-reports success to the listener and ignores the new
        // arguments.
        Boolean r = getSDKInitStatus();
        if (r) {
            if (listener != null)
                listener.onSDKInitSuccess();
            return;
        }
        this.appId = appId;
        this.appName = appName;
        this.env = appEnv;
        this.curActivity = curActivity;
        this.channel = appChannel;
        // Keeps an existing AccountInfo across repeated init calls on the same instance, for
        // example after an earlier device report failed.
        if (user == null)
            user = new AccountInfo(new BigDecimal(0), true);
        // If channel parsing fails, init stops before the device report, so inited stays false and
        // no listener callback fires; only the log shows it.
        boolean flag = ConfigHelper.parseChannel(curActivity);
        if (!flag) {
            Log.e("IXNONEX_SDK", "Please configure the correct channel");
            return;
        }
        // This read relies on parseChannel having succeeded just above.
        payChannel = ConfigHelper.getPayChannel().name;
        DeviceReporter dr = new DeviceReporter();
        // The report runs with this instance, and its outcome comes back through
        // onDeviceReportCompleted.
        dr.execute(this);
    }

    /**
     * 用于退出SDK支付界面时候，回调应用退出
     */
    public void onExitPay() {
        if (listener != null)
            listener.onExitPay();
    }

    /**
     * 释放SDK获取的所有资源，应用退出时调用
     *
     * @param context 应用上下文
     */
    public synchronized void exit(Context context) {
        // Clears fields on the singleton and drops the static reference, so a later getInstance
        // builds a new object and listeners registered on the old one are gone.
        if (inst != null) {
            inst.appName = null;
            inst.curActivity = null;
            inst.payChannel = null;
            inst = null;
        }
        // The pay manager is released even when inst was already null.
        PayManager payerManager = ConfigHelper.getPayManager();
        if (payerManager != null)
            payerManager.exit(context.getApplicationContext());
    }

    public void registerAcountLoginListener(LoginListener loginListener) {
        // A null listener throws instead of being ignored.
        if(loginListener == null)
            throw new RuntimeException("loginListener is null!");

        if(loginListeners == null) {
            loginListeners = new CopyOnWriteArraySet<>();
        }
        loginListeners.add(loginListener);
    }

    public void unregisterAcountLoginListener(LoginListener loginListener) {
        if(loginListeners != null)
            loginListeners.remove(loginListener);
    }

    /**
     * Requires a successful init and a stored activity. Only an AccountPayManager supports login;
     * any other pay manager just logs.
     */
    public void login() {
        if (!getSDKInitStatus()) {
            if (listener != null)
                listener.onSDKInitFailed();
            return;
        }

        Activity currentActivity = getCurrentActivity();
        if(currentActivity == null)
            throw new RuntimeException("Current context is null, you must call 'init()' at first");

        PayManager payerManager = ConfigHelper.getPayManager();
        if (payerManager instanceof AccountPayManager) {
            // With no listeners registered it only logs, and the null set is still passed on.
            if(loginListeners == null)
                Log.e("IXNONEX_SDK", "loginListeners is null, you should call 'registerAcountLoginListener' at first");
            ((AccountPayManager)payerManager).addLoginListener(loginListeners);
            ((AccountPayManager)payerManager).login(currentActivity);
        } else {
            Log.e("IXNONEX_SDK", "Login NOT supported!");
        }
    }

    /**
     * Uses the same checks and shared listener set as login, but calls switchAccount.
     */
    public void switchAccount() {
        if(!getSDKInitStatus()) {
            if(listener != null)
                listener.onSDKInitFailed();
            return;
        }

        Activity currentActivity = getCurrentActivity();
        if(currentActivity == null)
            throw new RuntimeException("Current context is null, you must call 'init()' at first");

        PayManager payerManager = ConfigHelper.getPayManager();
        if(payerManager instanceof AccountPayManager) {
            if(loginListeners == null) {
                Log.e("IXNONEX_SDK", "loginListeners is null, you should call 'registerAcountLoginListener' at first");
            }
            ((AccountPayManager)payerManager).addLoginListener(loginListeners);
            ((AccountPayManager)payerManager).switchAccount(currentActivity);
        } else {
            Log.e("IXNONEX_SDK", "switchAccount NOT supported!");
        }

    }

    /**
     * The LogoutListener parameter shadows the field, so this.listener receives init failures
     * while the parameter goes to logout. Unlike login, it uses the passed activity rather than
     * the stored one.
     */
    public void logout(Activity activity, LogoutListener listener) {
        if(!getSDKInitStatus()) {
            if(this.listener != null)
                this.listener.onSDKInitFailed();
            return;
        }

        PayManager payerManager = ConfigHelper.getPayManager();
        if(payerManager instanceof AccountPayManager) {
            if(listener == null)
                Log.e("IXNONEX_SDK", "listener is null.");
            ((AccountPayManager)payerManager).logout(activity, listener);
        } else {
            Log.e("IXNONEX_SDK", "logout NOT supported!");
        }
    }

    /**
     * 检查SDK初始化是否成功
     *
     * @return 若成功，则返回TRUE，否则返回FALSE
     */
    public Boolean getSDKInitStatus() {
        // Both conditions must hold: the singleton still exists (exit has not run) and a device
        // report succeeded.
        return (inst != null && inited == true);
    }

    /**
     * 内部回调，用于SDK内部DeviceReport事件的回调
     *
     * @param flag     表示请求是否成功
     * @param response 表示返回的JSON数据
     */
    public void onDeviceReportCompleted(Boolean flag, String response) {
        // A failed request, a non-zero code or malformed JSON all end in onSDKInitFailed. For
        // example, {"code":0,"data":{"balance":12.5,"guest":false}} gives balance 12.5, isGuest
        // false and inited true.
        if (flag) {
            try {
                org.json.JSONObject obj = new org.json.JSONObject(response);
                int code = obj.getInt("code");
                if (code == 0) {
                    org.json.JSONObject data = obj.getJSONObject("data");
                    double money = data.getDouble("balance");
                    // BigDecimal.valueOf goes through the double's shortest string form, so 12.5
                    // stays 12.5 rather than a long binary expansion.
                    BigDecimal decMoney = BigDecimal.valueOf(money);
                    Boolean isGuest = data.getBoolean("guest");
                    // inited is set before the listener runs, so SDK calls made from inside
                    // onSDKInitSuccess pass the status check.
                    inited = true;
                    user.setBalance(decMoney);
                    user.setIsGuest(isGuest);

                    if (listener != null) {
                        // The balance is reported before init success.
                        listener.onBalanceUpdated(decMoney);
                        listener.onSDKInitSuccess();
                    }
                } else {
                    if (listener != null)
                        listener.onSDKInitFailed();
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onSDKInitFailed();
            }
        } else {
            if (listener != null)
                listener.onSDKInitFailed();
        }
    }

    /**
     * 内部回调，用于SDK更新用户余额的回调
     *
     * @param flag     表示请求是否成功
     * @param response 表示返回的JSON数据
     */
    public void onPullBalanceCompleted(Boolean flag, String response) {
        // Every failure path reports a zero balance rather than an error and leaves the cached
        // balance untouched, so the listener's value can differ from getAccountBalance.
        if (flag) {
            try {
                org.json.JSONObject obj = new org.json.JSONObject(response);
                int code = obj.getInt("code");
                if (code == 0) {
                    org.json.JSONObject data = obj.getJSONObject("data");
                    double money = data.getDouble("balance");
                    BigDecimal decMoney = BigDecimal.valueOf(money);
                    user.setBalance(decMoney);

                    if (listener != null)
                        listener.onBalanceUpdated(decMoney);
                } else {
                    if (listener != null)
                        listener.onBalanceUpdated(BigDecimal.ZERO);
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onBalanceUpdated(BigDecimal.ZERO);
            }
        } else {
            if (listener != null)
                listener.onBalanceUpdated(BigDecimal.ZERO);
        }
    }

    /**
     * 获取支付用户信息详情
     *
     * @return 返回AccountInfo对象
     */
    public AccountInfo getAccountInfo() {
        // Null before the first init.
        return user;
    }

    /**
     * 获取支付用户当前余额详情
     *
     * @return 返回BigDecimal对象，用于记录用户余额
     */
    public BigDecimal getAccountBalance() {
        return user.getBalance();
    }

    /**
     * 获取应用在支付平台申请的应用ID
     *
     * @return 返回int形式的appId
     */
    public int getAppId() {
        return appId;
    }

    /**
     * 获取应用APK的名称
     *
     * @return 返回String字符串形式的appName
     */
    public String getAppName() {
        return appName;
    }

    /**
     * 获取应用运行环境类型
     *
     * @return 返回int形式的app运行环境类型
     */
    public int getAppEnv() {
        return env;
    }

    /**
     * 获取对应发行支付渠道
     *
     * @return 支付渠道名称
     */
    public String getPayChannel() {
        return payChannel;
    }

    /**
     * 获取应用发行渠道
     *
     * @return String字符形式的渠道名
     */
    public String getAppChannel() {
        return channel;
    }

    /**
     * 获取初始化时传入的Activity，用于支付过程中依赖
     *
     * @return 返回Activity对象
     */
    public Activity getCurrentActivity() {
        return curActivity;
    }

    /**
     * SDK内部方法，用于内部同步账户余额到应用层
     */
    public void syncAccountBalance() {
        // The refresh runs in the background, and its result comes through onPullBalanceCompleted.
        if (!getSDKInitStatus()) {
            if (listener != null)
                listener.onSDKInitFailed();
            return;
        }
        PullBalance pb = new PullBalance();
        pb.execute(this);
    }

    /**
     * SDK内部方法，用于跳转到支付平台发行的支付界面，用于获取用的充值购买
     */
    public void deposit() {
        if (!getSDKInitStatus()) {
            if (Constants.DEBUG)
                Log.d("IXNONEX_SDK", "SDK not initialized, listener is null? " + (listener == null));
            if (listener != null)
                listener.onSDKInitFailed();
            return;
        }

        /**
         * 防止用户不断点击购买按钮，导致打开太多页面
         */
        long time = System.currentTimeMillis();
        // Example: after a call accepted at 10000 ms, a call at 11000 is dropped because 1000 <
        // 1500, and a call at 11600 is accepted because 1600 >= 1500. Dropped calls do not move
        // the timestamp.
        if (time - lastCallDepositTime >= 1500L) {
            lastCallDepositTime = time;

            PayManager payerManager = ConfigHelper.getPayManager();
            // With no pay manager, an accepted call opens nothing.
            if (payerManager != null)
                payerManager.jumpToChargePage(curActivity);
        }
    }

    /**
     * SDK内部参考方法，用于支付请求和对应结果回调
     *
     * @param amount  支付金额，例如：10，20等
     * @param orderId 本次订单的唯一标识
     * @param payload 随支付请求一起发送的附加数据
     */
    public void pay(BigDecimal amount, String orderId, String payload) {
        if (!getSDKInitStatus()) {
            if (listener != null)
                listener.onSDKInitFailed();
            return;
        }

        // toPlainString avoids exponent notation, so an amount of 1E+1 is sent as "10".
        String strAmount = amount.toPlainString();
        PayRequestor pr = new PayRequestor();
        // The arguments go in a fixed order: amount, order id, payload.
        String[] args = new String[3];
        args[0] = strAmount;
        args[1] = orderId;
        args[2] = payload;
        pr.execute(args);
    }

    /**
     * SDK内部参考方法，用于支付请求的结果回调
     *
     * @param flag     表示请求是否成功
     * @param response 表示返回的JSON数据
     * @param amount   支付金额
     * @param orderId  本次订单的唯一标识
     */
    public void onPayResult(Boolean flag, String response, String amount, String orderId) {
        // Success needs code 0 plus data.balance and data.queryid; the listener then gets the new
        // balance followed by onPayResult(true, 0, ...). A non-zero server code is passed through
        // as the error code. A failed request or bad JSON gives payErrorOther. amount and orderId
        // are echoed back as given.
        if (flag) {
            try {
                org.json.JSONObject obj = new org.json.JSONObject(response);
                int code = obj.getInt("code");
                if (code == 0) {
                    org.json.JSONObject data = obj.getJSONObject("data");
                    double money = data.getDouble("balance");//返回扣费后的用户余额
                    String spOrderId = data.getString("queryid");   //开发商订单号
                    BigDecimal decMoney = BigDecimal.valueOf(money);
                    user.setBalance(decMoney);

                    if (listener != null) {
                        listener.onBalanceUpdated(decMoney);
                        listener.onPayResult(true, code, amount, orderId, spOrderId);
                    }
                } else {
                    if (listener != null)
                        listener.onPayResult(false, code, amount, orderId, null);
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
                if (listener != null)
                    listener.onPayResult(false, payErrorOther, amount, orderId, null);
            }
        } else {
            if (listener != null)
                listener.onPayResult(false, payErrorOther, amount, orderId, null);
        }
    }

    /**
     * Both native methods are implemented in the library loaded by the static block below.
     */
    public native String dontTouchMePlease(String str);

    public native String getToken();

    static {
        // Loads the native library when the class is initialised. If it is missing,
        // System.loadLibrary throws UnsatisfiedLinkError.
        System.loadLibrary("youjoytv");
    }
}
