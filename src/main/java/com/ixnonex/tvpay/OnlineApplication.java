/*
 * At process start, reads the configured payment channel and, when that channel has a PayManager,
 * lets it initialise with the application.
 */
package com.ixnonex.tvpay;

import android.app.Application;

public class OnlineApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		boolean hasPayChannel = ConfigHelper.parseChannel(getApplicationContext());
		if (hasPayChannel) {
			PayManager payManager = ConfigHelper.getPayManager();
			if (payManager != null) {
				payManager.initOnStart(this);
			}
		}
	}

}
