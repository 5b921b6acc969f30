/*
 * Wraps the IxnoNex TV pay SDK behind one shared instance that Lua-facing code calls for init,
 * payment, deposit and balance sync. Each outward call first runs reinit, which repeats init with
 * the stored settings while no init-success callback has arrived. SDK callbacks write values into
 * one shared result map and hand it to a named Lua event as JSON on the Lua thread. The
 * pending-pay flag set by pay decides whether an init failure is reported to Lua, and every Lua
 * callback clears it.
 */
package com.lanveria.entity.pay.ixnonex;

import android.util.Log;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.util.JsonUtil;
import com.ixnonex.tvpay.TvPayListener;
import com.ixnonex.tvpay.IxnoNexCommon;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton bridge between the IxnoNex TV pay SDK and Lua; results go back as JSON through
 * invokeLua.
 */
public class IxnoNexPayProxy implements TvPayListener {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static IxnoNexPayProxy mInstance = null;
	/**
	 * Never cleared, so each JSON sent holds every key written so far; for example, a payResult
	 * sent after a balance update also carries balance.
	 */
	private Map<String, Object> mResultMap = new HashMap<String, Object>();
	private Boolean mDebug = true;

	private String TAG = "IxnoNexPayProxy";
        /**
         * Set only by the SDK's init callbacks, not by init itself.
         */
        private boolean m_binit = false;//标识初始化是否成功
        private boolean m_bpayreq = false;//标识发起过购买请求
        private int mAppId = 1004;
        private String mAppName = "com.lanveria.engineddz.tv";
        private int mAppEnv = 2;
        private String mAppChannel = "iddz401";

	public static IxnoNexPayProxy getInstance() {
		if (mInstance == null) {
			mInstance = new IxnoNexPayProxy();
		}
		return mInstance;
	}
        /**
         * The arguments are stored so that reinit can replay them later.
         */
        public void init(int appId, String appName, int appEnv, String appChannel) {
		mAppId = appId;
		mAppName = appName;
		mAppEnv = appEnv;
		mAppChannel = appChannel;

		if(mDebug) Log.d(TAG, "init m_binit="+m_binit+",appId="+appId+",appName="+appName+",appEnv="+appEnv+",appChannel="+appChannel);
		    // The listener is registered before init so that the init callbacks reach this object.
		    IxnoNexCommon.getInstance().registerSDKListener(this);
		    // The SDK always gets IxnoNexCommon.PROD_ENV; appEnv is stored and logged only.
		    IxnoNexCommon.getInstance().init(appId, appName, IxnoNexCommon.PROD_ENV, appChannel, Game.mActivity);
        }
        
        private void reinit(){
		if(mDebug) Log.d(TAG, "reinit m_binit="+m_binit+",appId="+mAppId+",appName="+mAppName+",appEnv="+mAppEnv+",appChannel="+mAppChannel);
		// Skipped once onSDKInitSuccess has set the flag; after onSDKInitFailed, the next outward
		// call retries.
		if(!m_binit){
		    init(mAppId, mAppName, mAppEnv, mAppChannel);
		    try{
			// Blocks the caller for 500 ms after re-init, before the following SDK request is
			// sent.
			Thread.sleep(500);
		    }catch(InterruptedException e)
		    {
			e.printStackTrace();
		    }
		}
        }

	public void syncAccountBalance() {
        	reinit();
        	IxnoNexCommon.getInstance().syncAccountBalance();
	}

	public void pay(double amount, String orderId, String payload) {
        	// Set before reinit, so an init failure during that retry is reported to Lua as
        	// payResult.
        	m_bpayreq = true;//标识发起过购买请求
		if(mDebug) Log.d(TAG, "pay amount="+amount+",orderId="+orderId+",payload="+payload);
		//如果尚未初始化成功，则此处再进行一次初始化操作
        	reinit();
		// BigDecimal.valueOf uses the double's decimal string form, so 6.5 is passed as 6.5.
		IxnoNexCommon.getInstance().pay(BigDecimal.valueOf(amount), orderId, payload);
	}

        public void deposit() {
	        if(mDebug) Log.d(TAG, "deposit");
	        reinit();
                IxnoNexCommon.getInstance().deposit();
        }

        @Override
        public void onBalanceUpdated(BigDecimal balance) {

		// intValue drops any fraction: a balance of 12.75 is logged and sent as 12.
		if(mDebug) Log.d(TAG, "onBalanceUpdated balance="+balance.intValue());

		// 构造参数
		mResultMap.put("balance", String.valueOf(balance.intValue()));

		// 回调lua同步余额
		invokeLua("returnBalance");
        }

        @Override
        public void onPayResult(Boolean isSuccess, int errorCode, String amount, String cpOrderId, String spQueryId) {
		if(mDebug) Log.d(TAG, "onPayResult isSuccess="+isSuccess+",errorCode="+errorCode+",amount="+amount+",cpOrderId="+cpOrderId+",spQueryId="+spQueryId);

		// 构造参数
		mResultMap.put("ret", isSuccess ? YJoyErrorType.YJOY_SUCCESS.ordinal() : YJoyErrorType.YJOY_ERROR_PAY.ordinal());
		mResultMap.put("errorCode", errorCode);

		// 回调lua支付结果
		invokeLua("payResult");
        }

        @Override
        public void onSDKInitFailed() {
		if(mDebug) Log.d(TAG, "onSDKInitFailed");
		m_binit = false;
		if(m_bpayreq){//发起过购买请求时，通知lua初始化失败
		    mResultMap.put("ret", YJoyErrorType.YJOY_ERROR_INIT.ordinal());
		    invokeLua("payResult");
		}
        }

        @Override
        public void onSDKInitSuccess() {
		if(mDebug) Log.d(TAG, "onSDKInitSuccess");
		m_binit = true;
        }

        // 回调Lua方法
	private void invokeLua(final String func) {
		// Serialized here, on the callback's thread, so later map writes don't change the string
		// already queued.
		String result = new JsonUtil(mResultMap).toString();
		Game.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(func, result);
			}
		});
		// Cleared after any callback, including a balance update.
		m_bpayreq = false;//清除购买请求标识
	}
	@Override
	public void onExitPay() {
		// Refreshes the balance when the pay screen closes, before the Game activity shows its
		// background dialog.
		syncAccountBalance();
		((Game)Game.mActivity).showBackgroundDialog();
	}

	/**
	 * 自定义支付错误类型
	 */
	private enum YJoyErrorType {

		/**
		 * 支付成功
		 */
		YJOY_SUCCESS(0),
        /**
         * 初始化失败
         */
        YJOY_ERROR_INIT(-1),
		/**
		 * 支付失败
		 */
		YJOY_ERROR_PAY(-2);

		/**
		 * 支付错误码
		 */
		private int value = 0;

		/**
		 * 构造函数
		 * 
		 * @param errno
		 *            错误码
		 */
		private YJoyErrorType(int errno) {
			// value keeps the code given to each constant: 0, -1 or -2.
			this.value = errno;
		}

		public int getValue() {
			return value;
		}

	}
}
