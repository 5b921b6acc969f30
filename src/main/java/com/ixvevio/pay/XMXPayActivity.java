/*
 * A full-screen WebView activity that loads the notify_url from its intent and shows a centred
 * progress spinner over the page. The page's JavaScript can close it through the js2java bridge.
 * The bridge posts backRunnable to a Handler, which finishes the activity, and finish then tells
 * XMXPayManager the web flow is over. Static getWebView and setChromeClient let other classes read
 * the WebView and replace the chrome client.
 */
package com.ixvevio.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import unnamed.FinishActivityRunnable;
import unnamed.PayChromeClient;
import unnamed.PayWebViewClient;

public class XMXPayActivity extends Activity {
	/**
	 * Stays null until onCreate reads it from the intent. If it is still null, the activity sets
	 * no content view and loads nothing.
	 */
	private String notifyUrl = null;
	private final String logTag = "XMXPayActivity";
	private WebView webView;
	
	private View customView = null; 
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	/**
	 * Created before the notify_url check, so onDestroy can use it even when no page was built.
	 */
	private Handler handler;
	public ProgressBar mProgress;
	/**
	 * The field initialiser runs at construction, so the same runnable exists for both the bridge,
	 * which posts it, and onDestroy, which removes it.
	 */
	private Runnable backRunnable = new FinishActivityRunnable(this);
	
	public static WebView getWebView(XMXPayActivity activity) {
		return activity.webView;
	}
	
	/**
	 * This only affects the page if it is called before onCreate attaches chromeClient to the
	 * WebView.
	 */
	public static void setChromeClient(XMXPayActivity activity, WebChromeClient chromeClient) {
		activity.chromeClient = chromeClient;
	}
	
	@Override
	public void finish() {
		super.finish();
		XMXPayManager.getInstance(getApplicationContext()).notifyWebOver();
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null) {
		    notifyUrl = getIntent().getStringExtra("notify_url");
		}
		handler = new Handler();
		
		// Without a notify_url the method returns here, so no WebView exists and the activity
		// shows no content.
		if(notifyUrl == null) return;
		
		FrameLayout framelayout = new FrameLayout(this);
		webView = new WebView(this);
		framelayout.addView(webView);
		mProgress = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		framelayout.addView(mProgress, params);
		
		WebSettings settings = webView.getSettings();
		settings.setNeedInitialFocus(true);
		settings.setLightTouchEnabled(true);
		// LOAD_NO_CACHE is replaced by the later LOAD_DEFAULT call, and the last call is the one
		// that takes effect.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(PluginState.ON_DEMAND);
		settings.setJavaScriptEnabled(true);
		// Page scripts reach JsBridge as js2java. On newer Android versions only methods marked
		// @JavascriptInterface are callable from the page.
		webView.addJavascriptInterface(new JsBridge(), "js2java");
		webView.requestFocusFromTouch();
		settings.setLoadsImagesAutomatically(true);  
		settings.setLoadWithOverviewMode(true);  
		settings.setDomStorageEnabled(true);
		settings.setAppCacheEnabled(true);

		// The app cache lives in the app-private "cache" directory and is capped at 1024*1024*10 =
		// 10485760 bytes.
		settings.setAppCachePath(getApplicationContext().getDir("cache", Context.MODE_PRIVATE).getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheMaxSize(1024*1024*10);

		settings.setAllowFileAccess(true);

		settings.setDatabaseEnabled(true);
		// One private directory holds both the database and the geolocation database.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dir);
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dir);

		settings.setPluginsEnabled(true);
		settings.setRenderPriority(RenderPriority.HIGH);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		// These are the clients built in the field initialisers, or one passed in earlier through
		// setChromeClient.
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(webViewClient);
		webView.requestFocusFromTouch();
		setContentView(framelayout);
	}
	
	@Override
	protected void onDestroy() {
		// Removes any pending back request, so the runnable cannot finish an activity that is
		// already destroyed.
		handler.removeCallbacks(backRunnable);
		// webView is null when onCreate returned early.
		if (webView != null) {
			webView.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// The page reloads on every resume, not just the first. A non-empty notifyUrl means
		// onCreate got past its early return, so webView exists here.
		if(!TextUtils.isEmpty(notifyUrl)) {
			webView.loadUrl(notifyUrl);
		}
		super.onResume();
	}
	/**
	 * Field initialisers run before onCreate, so these clients are built with this activity before
	 * the WebView exists.
	 */
	private WebChromeClient chromeClient = new PayChromeClient(this);
	
	private WebViewClient webViewClient = new PayWebViewClient(this);
	
	// Exposed to the page's JavaScript as "js2java".
	public final class JsBridge {
	    @JavascriptInterface
	    public final void back() {
	        Log.d(logTag, "JSCallback");
	        handler.post(backRunnable);
	    }
	}

}
