/*
 * Shows an Alipay payment page in a WebView, loading the URL passed in the launching intent under
 * KEY_ALIPAY_URL. JavaScript is on and caching is off, so each visit fetches the page fresh.
 */
package com.ixnonex.tvpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.ixnonex.tvpay.R;

public class AlipayWebviewActivity extends Activity {
    public static final String KEY_ALIPAY_URL = "alipay_url";

    private WebView m_webView;
    private RelativeLayout m_webLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_alipaywebview);
        String url = getIntent().getStringExtra(KEY_ALIPAY_URL);
        m_webView = (WebView) findViewById(R.id.youjoytvpay_alipay_webview);
        WebSettings settings = m_webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        m_webView.loadUrl(url);
        // All later navigation goes through this client, which keeps pages inside the view and
        // handles certificate errors.
        m_webView.setWebViewClient(new WebViewClient() {
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On an SSL error the load is cancelled rather than continued.
                handler.cancel();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs containing "tel:" anywhere are swallowed, and all others load in this same
                // view. Returning true stops the WebView from handing any link to another app.
                if (url.indexOf("tel:") < 0)
                    view.loadUrl(url);
                return true;
            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean done = true;
        // Back finishes with result code 20 and an empty intent only when the page has history.
        // Back without history, and every other key, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (m_webView.canGoBack())) {
            Intent intent = new Intent();
            setResult(20, intent);
            finish();
        } else {
            done = super.onKeyDown(keyCode, event);
        }
        return done;
    }

}
