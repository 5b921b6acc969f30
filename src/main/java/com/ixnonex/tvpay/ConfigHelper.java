/*
 * Reads the payment channel named in the app manifest's meta-data and maps it to that channel's
 * PayManager and ConfigurationChecker singletons. parseChannel must run first, because it fills
 * the static payChannel that getPayManager, getConfigurationChecker and getPayChannel read.
 * hasAccountSystem calls parseChannel itself, and OnlineApplication calls it at startup, so later
 * lookups see the channel chosen there.
 */
package com.ixnonex.tvpay;

import static com.ixnonex.tvpay.Constants.DEBUG_TAG;
import static com.ixnonex.tvpay.Constants.KEY_PAY_CHANNEL;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixnonex.tvpay.Constants.PayChannel;
import com.ixnonex.tvpay.thirds.AiyouxiChecker;
import com.ixnonex.tvpay.thirds.AiyouxiPayManager;
import com.ixnonex.tvpay.thirds.AliyunPayManager;
import com.ixnonex.tvpay.thirds.AtetChecker;
import com.ixnonex.tvpay.thirds.AtetPayManager;
import com.ixnonex.tvpay.thirds.DomyPayManager;
import com.ixnonex.tvpay.thirds.KukaiChecker;
import com.ixnonex.tvpay.thirds.KukaiPayManager;
import com.ixnonex.tvpay.thirds.LeshengChecker;
import com.ixnonex.tvpay.thirds.LeshengPayManager;
import com.ixnonex.tvpay.thirds.LetvPayManager;
import com.ixnonex.tvpay.thirds.SafaChecker;
import com.ixnonex.tvpay.thirds.SafaPayManager;
import com.ixnonex.tvpay.thirds.UnicomChecker;
import com.ixnonex.tvpay.thirds.UnicomPayManager;
import com.ixnonex.tvpay.thirds.XiaomiChecker;
import com.ixnonex.tvpay.thirds.XiaomiPayManager;

public class ConfigHelper {
	/**
	 * Shared static state. It stays null until parseChannel matches a channel, and a later parse
	 * that matches nothing leaves the earlier value in place.
	 */
	private static PayChannel payChannel;

	/**
	 * Switching on a null channel throws NullPointerException, so a successful parseChannel is a
	 * precondition. With no default case, constants without a case here, such as OTHER, yield
	 * null.
	 */
	public static final PayManager getPayManager() {
		PayChannel pc = getPayChannel();

		PayManager payManager = null;
		switch (pc) {
		case LETV:
			payManager = LetvPayManager.getInstance();
			break;
		case XIAOMI:
			payManager = XiaomiPayManager.getInstance();
			break;
		case ALIPAYSDK:
			payManager = AliyunPayManager.getInstance();
			break;
		case DOMY:
			payManager = DomyPayManager.getInstance();
			break;
		case AIYOUXI:
			payManager = AiyouxiPayManager.getInstance();
			break;
		case SAFA:
			payManager = SafaPayManager.getInstance();
			break;
		case KUKAI:
			payManager = KukaiPayManager.getInstance();
			break;
		case LESHENG:
			payManager = LeshengPayManager.getInstance();
			break;
		case UNICOM:
			payManager = UnicomPayManager.getInstance();
			break;
		case ATET:
			payManager = AtetPayManager.getInstance();
			break;
		}

		return payManager;
	}

	/**
	 * Unlike getPayManager, any channel without its own case gets the no-op
	 * BaseConfigurationChecker, so the result is non-null once a channel is set.
	 */
	public static final ConfigurationChecker getConfigurationChecker() {
		PayChannel pc = getPayChannel();

		ConfigurationChecker checker = null;
		switch (pc) {
		case XIAOMI:
			checker = XiaomiChecker.getInstance();
			break;
		case AIYOUXI:
			checker = AiyouxiChecker.getInstance();
			break;
		case SAFA:
			checker = SafaChecker.getInstance();
			break;
		case KUKAI:
			checker = KukaiChecker.getInstance();
			break;
		case LESHENG:
			checker = LeshengChecker.getInstance();
			break;
		case UNICOM:
			checker = UnicomChecker.getInstance();
			break;
		case ATET:
			checker = AtetChecker.getInstance();
			break;
		default:
			checker = BaseConfigurationChecker.getInstance();
		}

		return checker;
	}

	public static final PayChannel getPayChannel() {
		return payChannel;
	}

	/**
	 * Looks up a manifest meta-data entry and returns non-string values through toString. A
	 * missing key gives null. A missing package, or an absent meta-data bundle (whose
	 * NullPointerException is caught too), also gives null.
	 */
	public static String getMetaData(Context context, String name) {
		String value = null;
		try {
			PackageManager packageManager = context.getApplicationContext()
					.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Object data = applicationInfo.metaData.get(name);
			if (data == null) {
				value = null;
			} else {
				value = data.toString();
			}
		} catch (Exception e) {
			value = null;
		}
		return value;
	}

	static boolean parseChannel(Context context) {

		// Compares against each constant's name() ignoring case, not its name field. For example,
		// a meta-data value of "Other" selects OTHER.
		PayChannel[] arr = PayChannel.values();
		for (PayChannel pc : arr) {
			// get channel
			String channelName = getMetaData(context, KEY_PAY_CHANNEL);
			if (pc.name().equalsIgnoreCase(channelName)) {
				payChannel = pc;
				break;
			}
		}

		// This is true whenever payChannel is set, including when the value is kept from an
		// earlier successful call.
		if (payChannel != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when no channel is configured or when the channel maps to no PayManager.
	 * Otherwise it returns what that manager reports.
	 */
	public static boolean hasAccountSystem(Context context) {
		boolean isAccountSystemEnable = false;
		parseChannel(context);

		if (payChannel == null) {
			Log.e(DEBUG_TAG, "Please configure Paychannel correctly");
		} else {
			PayManager pm = getPayManager();
			// alipay, wechat and other have no PayManager
			isAccountSystemEnable = pm != null && pm.hasAccountSystem();
		}
		return isAccountSystemEnable;
	}
}
