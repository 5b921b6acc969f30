package com.ixvevio.pay;

import android.content.Context;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;

import unnamed.MerchantConfig;
import unnamed.PayManagerCallback;
import unnamed.PayRequestTask;
import unnamed.PayStatusForwarder;
import unnamed.PayStatusReporter;

/**
 * 沙发支付入口：向服务器请求订单，打开网页收银台，收银台关闭后查询订单状态
 */
public class XMXPayManager {

	public interface PayCallback {
		void OnStatusCallback(int status, PayInfo info);
	}

	private static XMXPayManager sInstance;

	public Context mContext;
	public PayCallback mCallback;
	public PayInfo mCallbackInfo;

	private XMXPayManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is kept; contexts passed later are ignored.
	 */
	public static synchronized XMXPayManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new XMXPayManager(context);
		}
		return sInstance;
	}

	public void pay(PayInfo info, PayCallback callback) {
		// Overwritten on each call, so a second pay replaces the first one's callback and info.
		mCallback = callback;
		mCallbackInfo = info;
		PayRequestTask task = new PayRequestTask(info, getMerchantConfig());
		task.listener = new PayManagerCallback(this);
		task.execute();
	}

	/** 收银台关闭：查询订单状态 */
	public void notifyWebOver() {
		// Does nothing until the server's order id has been stored in the info.
		if (mCallbackInfo == null || mCallbackInfo.getCallbackOrderID() == null) {
			return;
		}
		PayStatusReporter reporter = new PayStatusReporter(mCallbackInfo.getCallbackOrderID(), getMerchantConfig());
		reporter.listener = new PayStatusForwarder(this);
		reporter.execute();
	}

	private MerchantConfig getMerchantConfig() {
		// Key and secret are read again from meta-data on every request.
		return new MerchantConfig(PayManager.getMetaData(mContext, Constants.META_NAME_SAFA_APP_KEY),
				PayManager.getMetaData(mContext, Constants.META_NAME_SAFA_APP_SECTET));
	}
}
