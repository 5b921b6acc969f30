/*
 * Receives the result of a pay request and reports it to the manager's callback. It records the
 * PayInfo on the manager first, so that status reports passed on later carry the same object. Code
 * 1 opens the payment activity on the URL the server returned and reports status 1. Failure codes
 * 0, -1, 2 and 3 all report status 2. Any other code is ignored.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.ixvevio.pay.PayInfo;
import com.ixvevio.pay.XMXPayActivity;
import com.ixvevio.pay.XMXPayManager;

public final class PayManagerCallback implements PayRequestTask.PayResultListener {

    final XMXPayManager manager;

    public PayManagerCallback(XMXPayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPayResult(int resultCode, PayInfo info) {
        Log.e("XMXPayManager", "onStatusCallback " + resultCode);
        // Stored before any dispatch so the callback, and PayStatusForwarder later, read the info
        // from this result.
        manager.mCallbackInfo = info;
        switch (resultCode) {
        case 1:
            Intent intent = new Intent();
            // NEW_TASK is required when mContext is not an Activity, since a plain Context cannot
            // start an activity otherwise.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(manager.mContext, XMXPayActivity.class);
            intent.putExtra("notify_url", info.getCallbackURL());
            manager.mContext.startActivity(intent);
            if (null != manager.mCallback) {
                manager.mCallback.OnStatusCallback(
                        1,
                        manager.mCallbackInfo);
            }
            break;
        case 0:
        // Every listed failure code from the request task collapses into the single status 2 for
        // the client.
        case -1:
        case 2:
        case 3:
            if (null != manager.mCallback) {
                manager.mCallback
                        .OnStatusCallback(
                                2,
                                manager.mCallbackInfo);
            }
            break;
        }
    }
}
