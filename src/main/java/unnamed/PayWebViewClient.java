/*
 * Keeps all navigation of the payment page inside the activity's own WebView and refuses any page
 * whose TLS certificate has an error.
 */
package unnamed;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvevio.pay.XMXPayActivity;

public final class PayWebViewClient extends WebViewClient {

    final XMXPayActivity activity;

    public PayWebViewClient(XMXPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads the link in the activity's WebView and returns true, so the system does not hand
        // it to an outside browser.
        XMXPayActivity.getWebView(activity).loadUrl(url);
        return true;
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // Cancelling aborts the load, so a page with any certificate error is never shown.
        handler.cancel();
    }
}
