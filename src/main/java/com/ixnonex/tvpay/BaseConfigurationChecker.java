/*
 * A lazily created single checker whose checkConfiguration does nothing. ConfigHelper falls back
 * to it for channels without their own checker.
 */
package com.ixnonex.tvpay;

import android.content.Context;

public class BaseConfigurationChecker extends ConfigurationChecker {
	private Context mContext;

	private BaseConfigurationChecker() {
	}

	private static BaseConfigurationChecker sInstance;

	/**
	 * Synchronized, so concurrent first calls still create just one instance.
	 */
	public synchronized static BaseConfigurationChecker getInstance() {
		if (sInstance == null) {
			sInstance = new BaseConfigurationChecker();
		}
		return sInstance;
	}

	public void checkConfiguration(Context context) {
	}
}
