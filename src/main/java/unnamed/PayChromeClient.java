/*
 * Handles browser-side events for the payment activity's WebView. It hides the activity's progress
 * bar once loading completes and refuses geolocation. It grows web storage quotas on demand and
 * swaps the WebView for a full-screen custom view and back. It also answers every JavaScript
 * dialog without showing one. The customView and customViewCallback fields carry the full-screen
 * state from the show call to the hide call.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.ixvevio.pay.XMXPayActivity;

public final class PayChromeClient extends WebChromeClient {

    private View customView = null;
    private CustomViewCallback customViewCallback = null;

    final XMXPayActivity activity;

    public PayChromeClient(XMXPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress runs from 0 to 100, so the bar is only hidden on the final report; mProgress
        // may be null and is checked first.
        if (progress >= 100 && activity.mProgress != null) {
            activity.mProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin,
            GeolocationPermissions.Callback callback) {
        // callback:接收或拒绝许可，未经用户同意不给定位
        callback.invoke(origin, false, false);

        // The decision has already been passed to the callback above, so the page is denied
        // location before the base handler runs.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier,
            long currentQuota, long estimatedSize, long totalUsedQuota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // Grants twice the size the page asked for, so a 5 MB estimate yields a 10 MB quota and a
        // slightly larger follow-up request still fits.
        quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
            WebStorage.QuotaUpdater quotaUpdater) {
        // Same doubling rule as the database quota: a 2 MB requirement is granted 4 MB.
        quotaUpdater.updateQuota(requiredStorage * 2);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // If a custom view is already showing, a second show request only dismisses the current
        // one and does not put the new view on screen.
        if (this.customViewCallback != null) {
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
        } else {
            // The WebView's own parent is reused, so the custom view takes the WebView's place in
            // the same layout until it is hidden.
            ViewGroup parent = (ViewGroup) XMXPayActivity.getWebView(activity)
                    .getParent();
            parent.removeView(XMXPayActivity.getWebView(activity));
            parent.addView(view);
            this.customView = view;
            this.customViewCallback = callback;
            XMXPayActivity.setChromeClient(activity, this);
        }
    }

    @Override
    public void onHideCustomView() {
        // Without a custom view there is nothing to restore, so a hide request that comes before
        // any show does nothing.
        if (customView != null) {
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
                customViewCallback = null;
            }
            ViewGroup parent = (ViewGroup) customView.getParent();
            parent.removeView(customView);
            // Puts the activity's WebView back into the parent the custom view was occupying,
            // reversing the swap made on show.
            parent.addView(XMXPayActivity.getWebView(activity));
            customView = null;
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
            JsResult result) {
        // 不弹对话框，但要给出结果，否则页面的js一直等待
        result.confirm();
        // Returning true tells the WebView the dialog was handled, so no native alert appears.
        return true;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message,
            JsResult result) {
        // Confirming lets the page unload without asking the user.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
            JsResult result) {
        // Cancelling makes the page's confirm() see false, so every confirmation is declined.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
            String defaultValue, JsPromptResult result) {
        // Cancelling makes the page's prompt() return null, so nothing is typed in.
        result.cancel();
        return true;
    }

    @Override
    public boolean onJsTimeout() {
        // Returning true asks the WebView to interrupt the long-running script.
        return true;
    }

}
