/*
 * Stand-in for the Coocaa (Kukai) pay SDK (not the vendor's code). A purchase answers as for a
 * user who has not paid: PAYFAILED.
 */
package com.coocaa.ccapi;

import android.content.Context;

public class CcApi {
	public interface PurchaseCallBack {
		void pBack(int resultStatus, String tradeId, String usrLever, String resultMsg, String purchaseWay);
	}

	public CcApi(Context context) {
	}

	public void purchase(OrderData order, PurchaseCallBack callBack) {
		callBack.pBack(ApiDefData.PAYFAILED, order.tradeId, "0", "unpaid", "none");
	}
}
