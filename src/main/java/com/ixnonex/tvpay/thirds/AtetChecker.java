package com.ixnonex.tvpay.thirds;

import android.content.Context;

import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.ProductItemExtension;

public class AtetChecker extends ConfigurationChecker {
	
	private static AtetChecker sInstance;
	
	private Context mContext;
	
	private AtetChecker() {
	}
	
	public static synchronized AtetChecker getInstance() {
		if (sInstance == null) {
			sInstance = new AtetChecker();
		}
		return sInstance;
	}
	
	@Override
	public void checkConfiguration(Context context) {
		mContext = context;
		appId = PayManager.getMetaData(context, Constants.META_NAME_ATET_APP_ID);
		appKey = PayManager.getMetaData(context, Constants.META_NAME_ATET_APP_KEY);
		// Drops the last '_' segment of the pay-point key, e.g. "A_B_10" gives prefix "A_B".
		String prefix = Constants.META_NAME_ATET_PAYPOINT_10.substring(0, Constants.META_NAME_ATET_PAYPOINT_10.lastIndexOf("_"));
		String thirdNameFormat = "充值%s乐币";
		for (Constants.ProductItem p : Constants.ProductItem.values()) {
			// Text after the product name's last '_'; a product X_10 reads key prefix + "_10" and
			// is named 充值10乐币.
			String subfix = p.name().substring(p.name().lastIndexOf("_") + 1);
			String thirdId = PayManager.getMetaData(context, prefix + "_" + subfix);
			// Each product gets an entry with whatever getMetaData returns; no check is made here.
			productMap.put(p, new ProductItemExtension(p, thirdId, String.format(thirdNameFormat, subfix)));
		}
		thirdTestId = PayManager.getMetaData(context, Constants.META_NAME_ATET_TEST_PAYPOINT);
		thirdTestAmount = PayManager.getMetaData(context, Constants.META_NAME_ATET_TEST_AMOUNT);
		// Uses the base class checkInternal, which this class does not override.
		checkInternal();
	}

}
