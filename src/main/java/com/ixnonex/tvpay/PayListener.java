/*
 * Payment result callback: success carries no data, and failure reports a PayStatusCode.
 */
package com.ixnonex.tvpay;

import com.ixnonex.tvpay.Constants.PayStatusCode;

public interface PayListener {
	void onPaySuccess();

	void onPayFailed(PayStatusCode code);
}
