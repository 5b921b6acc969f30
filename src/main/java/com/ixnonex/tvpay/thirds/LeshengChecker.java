/*
 * Reads this channel's app id, app key and one pay point id per ProductItem from meta-data, then
 * checks all of them. Each product gets a ProductItemExtension in the inherited productMap holding
 * its third-party id and a display name. checkInternal throws a RuntimeException naming the first
 * missing value it meets.
 */
package com.ixnonex.tvpay.thirds;

import android.content.Context;
import android.text.TextUtils;

import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.ProductItemExtension;

public class LeshengChecker extends ConfigurationChecker {
	
	private static LeshengChecker sInstance;
	
	private Context mContext;
	
	private LeshengChecker() {
	}
	
	public static synchronized LeshengChecker getInstance() {
		if (sInstance == null) {
			sInstance = new LeshengChecker();
		}
		return sInstance;
	}
	
	@Override
	public void checkConfiguration(Context context) {
		mContext = context;
		appId = PayManager.getMetaData(context, Constants.META_NAME_LESHENG_APP_ID);
		appKey = PayManager.getMetaData(context, Constants.META_NAME_LESHENG_APP_KEY);
		// The meta-data key prefix is the PAYPOINT_10 constant cut at its last underscore, and
		// each item's text after its own last underscore is appended. For example, an item ending
		// in _10 gives suffix 10, key prefix_10 and the name 充值10乐币.
		String prefix = Constants.META_NAME_LESHENG_PAYPOINT_10.substring(0, Constants.META_NAME_LESHENG_PAYPOINT_10.lastIndexOf("_"));
		String thirdNameFormat = "充值%s乐币";
		for (Constants.ProductItem p : Constants.ProductItem.values()) {
			String subfix = p.name().substring(p.name().lastIndexOf("_") + 1);
			String name = prefix + "_" + subfix;
			String thirdId = PayManager.getMetaData(context, name);
			String thirdName = String.format(thirdNameFormat, subfix);
			ProductItemExtension pExt = new ProductItemExtension(p, thirdId, thirdName);
			productMap.put(p, pExt);
		}
        checkInternal();
	}
	
	@Override
	protected void checkInternal() {
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("appId is empty, please check your configuration!");
        }
		if (TextUtils.isEmpty(appKey)) {
		    throw new RuntimeException("appKey is empty, please check your configuration!");
		}
		// Every ProductItem must have an entry with a non-null id and name, so a product whose
		// meta-data lookup gave null fails here.
		for (Constants.ProductItem p : Constants.ProductItem.values()) {
			if (productMap.get(p) == null || 
					productMap.get(p).getThirdId() == null ||
					productMap.get(p).getName() == null) {
				throw new RuntimeException(String.format("%s is empty, please check your configuration!", p));
			}
		}
	}

}
