/*
 * Reads the Unicom app id, the channel and one pay-point id per product through
 * PayManager.getMetaData, and stores them in the inherited configuration fields before validating
 * them. checkConfiguration must run before these values are read. Validation throws a
 * RuntimeException on the first missing value.
 */
package com.ixnonex.tvpay.thirds;

import android.content.Context;
import android.text.TextUtils;

import com.ixnonex.tvpay.ConfigurationChecker;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.ProductItemExtension;

public class UnicomChecker extends ConfigurationChecker
{

    private static UnicomChecker sInstance;
    private Context mContext;

    private UnicomChecker()
    {
    }

    synchronized public static UnicomChecker getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new UnicomChecker();
        }
        return sInstance;
    }

    @Override
    public void checkConfiguration(Context context)
    {
        mContext = context;
        appId = PayManager.getMetaData(context, Constants.META_NAME_UNICOM_APP_ID);
        channel = PayManager.getMetaData(context, Constants.META_NAME_UNICOM_CHANNEL_ID);
        // The key stem is META_NAME_UNICOM_PAYPOINT_10 cut before its last underscore, so every
        // product's key shares that stem.
        String prefix = Constants.META_NAME_UNICOM_PAYPOINT_10.substring(0,
                Constants.META_NAME_UNICOM_PAYPOINT_10.lastIndexOf("_"));
        String nameFormat = "充值%s乐币";
        for(Constants.ProductItem p : Constants.ProductItem.values())
        {
            // The suffix is the enum name after its last underscore, or the whole name if it has
            // none. A constant ending in _30 reads key stem_30 and gets a display name with 30
            // inserted into nameFormat.
            String subfix = p.name().substring(p.name().lastIndexOf("_") + 1);
            String name = prefix + "_" + subfix;
            String thirdId = PayManager.getMetaData(context, name);
            String thirdName = String.format(nameFormat, subfix);
            ProductItemExtension pExt = new ProductItemExtension(p, thirdId, thirdName);
            productMap.put(p, pExt);
        }
        checkInternal();
    }

    @Override
    protected void checkInternal()
    {
        if (TextUtils.isEmpty(appId))
        {
            throw new RuntimeException("appId is empty, please check your configuration!");
        }
        if (TextUtils.isEmpty(channel))
        {
            throw new RuntimeException("channel is empty, please check your configuration!");
        }
        for(Constants.ProductItem p : Constants.ProductItem.values())
        {
            // thirdName comes from String.format and is never null, so in practice this fails only
            // for a product missing from productMap or one with a null thirdId. An empty thirdId
            // still passes.
            if(productMap.get(p) == null 
                    || productMap.get(p).getThirdId() == null 
                    || productMap.get(p).getName() == null)
            {
                throw new RuntimeException(String.format("%s is empty, please check your configuration!", p));
            }
        }
        
    }
}
