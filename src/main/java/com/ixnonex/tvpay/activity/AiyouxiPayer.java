/*
 * Channel payer activity that passes the order to the configured pay manager without a listener.
 * It shows the outcome as a toast when a result intent comes back.
 */
package com.ixnonex.tvpay.activity;

import android.content.Intent;
import android.widget.Toast;

import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.models.Order;

public class AiyouxiPayer extends BaseThirdPayer {
	
	/**
     * 发起支付请求
     */
    @Override
	protected void pay(final Order order) {
		//获取当前支付渠道的支付管理器
    	PayManager payManager = ConfigHelper.getPayManager();
    	// The listener is null, so the outcome is seen only through onActivityResult.
    	payManager.pay(this, order, null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			// A missing isPay extra counts as failure, and a null intent shows no toast at all.
			boolean isPay = data.getBooleanExtra("isPay", false);
			if(isPay){
				Toast.makeText(this,"付费成功",Toast.LENGTH_LONG).show();

			}else{
				Toast.makeText(this,"付费失败",Toast.LENGTH_LONG).show();
			}
		}
	}
}
