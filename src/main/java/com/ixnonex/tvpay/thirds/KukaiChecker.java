/*
 * Validates the app id for this channel. checkConfiguration reads it from the application
 * meta-data into the inherited appId field, then checkInternal fails fast when it is absent. One
 * shared instance comes from the synchronized getInstance.
 */
package com.ixnonex.tvpay.thirds;

import android.content.Context;
import android.text.TextUtils;

import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;

public class KukaiChecker extends ConfigurationChecker {
	
	private static KukaiChecker sInstance;
	
	private Context mContext;
	
	private KukaiChecker() {
	}
	
	public static synchronized KukaiChecker getInstance() {
		if (sInstance == null) {
			sInstance = new KukaiChecker();
		}
		return sInstance;
	}
	
	@Override
	public void checkConfiguration(Context context) {
		mContext = context;
        appId = PayManager.getMetaData(context, Constants.META_NAME_KUKAI_APP_ID);
        checkInternal();
	}
	
	@Override
	protected void checkInternal() {
        // TextUtils.isEmpty treats null and the empty string alike, so either value stops
        // configuration with this exception.
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("appId is empty, please check your configuration!");
        }
	}

}
