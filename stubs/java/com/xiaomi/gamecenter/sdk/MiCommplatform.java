/*
 * Stand-in for the Xiaomi game-centre SDK (not the vendor's code). Its login stands in for
 * sign-in: it signs in one local account. A payment answers as for a user who has not paid:
 * -102 (not logged in) before a login, -18003 (failed) after it. Logout answers -104.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

public class MiCommplatform {
	private static MiCommplatform sInstance;
	private final MiAppInfo appInfo;
	private MiAccountInfo account;
	private int orders;

	private MiCommplatform(MiAppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public static void Init(Context context, MiAppInfo appInfo) {
		sInstance = new MiCommplatform(appInfo);
	}

	public static MiCommplatform getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException("MiCommplatform.Init was not called");
		}
		return sInstance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		account = new MiAccountInfo(10001L, appInfo.appId + "-session");
		listener.finishLoginProcess(0, account);
	}

	public void miLogout(OnLoginProcessListener listener) {
		MiAccountInfo old = account;
		account = null;
		listener.finishLoginProcess(old == null ? -103 : -104, old);
	}

	public String generateCpOrderId() {
		return appInfo.appId + "-" + (++orders);
	}

	public int miUniPayOnline(Activity activity, MiBuyInfoOnline item, Bundle bundle, OnPayProcessListener listener) {
		int code = account == null ? -102 : -18003;
		listener.finishPayProcess(code);
		return code;
	}
}
