/*
 * Stand-in for the GeTui push service's client (not the vendor's code). No push server is
 * reached: initialize registers the device with a client id made from the app and the device.
 */
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	private static final PushManager sInstance = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return sInstance;
	}

	public void initialize(Context context) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		clientId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes()).toString().replace("-", "");
	}

	public String getClientid(Context context) {
		return clientId;
	}
}
