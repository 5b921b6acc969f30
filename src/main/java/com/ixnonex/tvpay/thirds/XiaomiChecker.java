/*
 * Reads the Xiaomi app id and app key through PayManager.getMetaData into the inherited fields,
 * then validates both.
 */
package com.ixnonex.tvpay.thirds;

import android.content.Context;
import android.text.TextUtils;

import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;

public class XiaomiChecker extends ConfigurationChecker
{

    private static XiaomiChecker sInstance;
    private Context mContext;

    private XiaomiChecker()
    {
    }

    synchronized public static XiaomiChecker getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new XiaomiChecker();
        }
        return sInstance;
    }

    @Override
    public void checkConfiguration(Context context)
    {
        mContext = context;
        appId = PayManager.getMetaData(context, Constants.META_NAME_XIAOMI_APP_ID);
        appKey = PayManager.getMetaData(context, Constants.META_NAME_XIAOMI_APP_KEY);
        checkInternal();
    }

    @Override
    protected void checkInternal()
    {
        // A null or empty value throws a RuntimeException, so whatever called checkConfiguration
        // stops here instead of continuing with a blank id or key.
        if (TextUtils.isEmpty(appId))
        {
            throw new RuntimeException("appId is empty, please check your configuration!");
        }
        if (TextUtils.isEmpty(appKey))
        {
            throw new RuntimeException("appKey is empty, please check your configuration!");
        }
    }
}
