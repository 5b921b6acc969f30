/*
 * Base class for per-channel configuration holders. Each subclass fills the protected credential
 * fields and productMap in checkConfiguration, and can call checkInternal to fail fast when values
 * are missing. Payment code then reads the values through the final getters, which throw
 * RuntimeException when a required value is empty.
 */
package com.ixnonex.tvpay;

import static com.ixnonex.tvpay.Constants.DEBUG_TAG;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixnonex.tvpay.Constants.ProductItem;

import java.util.HashMap;
import java.util.Map;

public abstract class ConfigurationChecker {
	public abstract void checkConfiguration(Context context);

	protected    String channel;
	protected    String appId;
	protected    String appKey;
	protected    String appSecret;
	/**
	 * Holds one entry per ProductItem, giving the channel's own id and name for that price tier.
	 * The map starts empty and subclasses fill it.
	 */
	protected    Map<ProductItem, ProductItemExtension> productMap;
	protected    String thirdTestAmount;
	protected    String thirdTestId;

	protected ConfigurationChecker() {
		productMap = new HashMap<ProductItem, ProductItemExtension>();
	}

	/**
	 * Throws on the first gap it finds, checking in this order: empty appId, empty appKey, then
	 * any ProductItem without an entry, third id or name. appSecret, channel and the test values
	 * are not checked here.
	 */
	protected void checkInternal() {
		if (TextUtils.isEmpty(appId)) {
			throw new RuntimeException(
					"appId is empty, please check your configuration(AndroidmManifest.xml)!");
		}

		if (TextUtils.isEmpty(appKey)) {
			throw new RuntimeException(
					"appKey is empty, please check your configuration(AndroidmManifest.xml)!");
		}

		ProductItem[] productItems = ProductItem.values();
		for (ProductItem pi : productItems) {
			if (productMap.get(pi) == null || productMap.get(pi).getThirdId() == null || productMap.get(pi).getName() == null) {
				throw new RuntimeException(
						String.format("%s is empty, please check your configuration!", pi));
			}
		}
	}

	public final String getAppId() {
		if (TextUtils.isEmpty(appId)) {
			throw new RuntimeException("appId is null");
		}
		return appId;
	}

	public final String getAppKey() {
		if (TextUtils.isEmpty(appKey)) {
			throw new RuntimeException("");
		}
		return appKey;
	}

	public final String getAppSecret() {
		if (TextUtils.isEmpty(appSecret)) {
			throw new RuntimeException("");
		}
		return appSecret;
	}

	public final String getChannel() {
		if (TextUtils.isEmpty(channel)) {
			throw new RuntimeException("");
		}
		return channel;
	}

	/**
	 * Throws only when the item has no entry at all. An entry whose third id is null returns null.
	 */
	public final String getThirdId(ProductItem productItem) {
		ProductItemExtension pie = productMap.get(productItem);
		if (pie == null) {
			throw new RuntimeException("");
		}
		return pie.getThirdId();
	}

	public final String getThirdIdName(ProductItem productItem) {
		ProductItemExtension pie = productMap.get(productItem);
		if (pie == null) {
			throw new RuntimeException("");
		}
		return null;
	}

	/**
	 * These two values are optional. A missing one is logged and returned as null instead of
	 * throwing.
	 */
	public String getThirdTestAmount() {
		if (thirdTestAmount == null) {
			Log.e(DEBUG_TAG, "thirdTestAmount is null, please check your configuration!");
			return null;
		}
		return thirdTestAmount;
	}

	public String getThirdTestId() {
		if (thirdTestId == null) {
			Log.e(DEBUG_TAG, "thirdTestId is null, please check your configuration!");
			return null;
		}

		return thirdTestId;
	}
}
