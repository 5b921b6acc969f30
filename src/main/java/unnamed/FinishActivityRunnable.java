/*
 * Wraps a finish call on the payment activity so that closing it can be posted or run later as a
 * Runnable.
 */
package unnamed;

import com.ixvevio.pay.XMXPayActivity;

public final class FinishActivityRunnable implements Runnable {

    final XMXPayActivity activity;

    public FinishActivityRunnable(XMXPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.finish();
    }
}
