package com.ixnonex.tvpay.thirds;

import android.content.Context;
import android.text.TextUtils;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.PayManager;

public class SafaChecker extends ConfigurationChecker {
	
	private static SafaChecker sInstance;
	
	private Context mContext;
	
	private SafaChecker() {
	}
	
	public static synchronized SafaChecker getInstance() {
		if (sInstance == null) {
			sInstance = new SafaChecker();
		}
		return sInstance;
	}
	
	@Override
	public void checkConfiguration(Context context) {
		mContext = context;
		// No app id is read for this channel.
		appKey = PayManager.getMetaData(context, Constants.META_NAME_SAFA_APP_KEY);
		appSecret = PayManager.getMetaData(context, Constants.META_NAME_SAFA_APP_SECTET);
		checkInternal();
	}
	
	@Override
	protected void checkInternal() {
		// Both values must be non-empty; the key is checked first, so its message is thrown when
		// both are missing.
		if (TextUtils.isEmpty(appKey)) {
			throw new RuntimeException("appKey is empty, please check your configuration!");
		}
		if (TextUtils.isEmpty(appSecret)) {
			throw new RuntimeException("appSecret is empty, please check your configuration!");
		}
	}

}
