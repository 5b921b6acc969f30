/*
 * Turns the status codes raised by a PayStatusReporter into the client status codes of
 * XMXPayManager's callback. Each report passes along the manager's mCallbackInfo, which
 * PayManagerCallback set when the order was created. Codes without a mapping are dropped. The
 * callback may be null, in which case nothing is reported.
 */
package unnamed;

import com.ixvevio.pay.XMXPayManager;

public final class PayStatusForwarder implements PayStatusReporter.StatusListener {

    final XMXPayManager manager;

    public PayStatusForwarder(XMXPayManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStatusCode(int code) {
        // Mapping: 5 becomes 0, 3 and 4 both become 4, 0 becomes 5, 1 becomes 6, and 2 becomes 7;
        // for example, a reporter code of 1 reaches the client as status 6.
        switch (code) {
        case 5:
            if (null != manager.mCallback) {
                manager.mCallback
                        .OnStatusCallback(
                                0,
                                manager.mCallbackInfo);
            }
            break;
        // Two reporter codes share one client status, so the client cannot tell 3 from 4.
        case 3:
        case 4:
            if (null != manager.mCallback) {
                manager.mCallback
                        .OnStatusCallback(
                                4,
                                manager.mCallbackInfo);
            }
            break;

        case 0:
            if (null != manager.mCallback) {
                manager.mCallback
                        .OnStatusCallback(
                                5,
                                manager.mCallbackInfo);
            }
            break;
        case 1:
            if (null != manager.mCallback) {
                manager.mCallback
                        .OnStatusCallback(
                                6,
                                manager.mCallbackInfo);
            }
            break;
        case 2:
            if (null != manager.mCallback) {
                manager.mCallback
                        .OnStatusCallback(
                                7,
                                manager.mCallbackInfo);
            }
            break;
        }
    }
}
