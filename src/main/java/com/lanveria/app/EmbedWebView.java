package com.lanveria.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.activity.ActivityResDao;
import com.lanveria.engineddz.activity.ActivityResEntity;
import com.lanveria.engineddz.activity.ActivityWebViewUtil;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single embedded WebView laid over the game activity, driven by JSON strings from lua and
 * reporting back through lua events.
 */
public class EmbedWebView {

	// 将此单例对象暴露给java外部引用
	private static EmbedWebView instance = null;

	// 屏幕相关参数
	public static int mScreenWidth, mScreenHeight;

	/**
	 * 开放-内置webview协议
	 */
	public static String lanveriaSchemes = "lanveria://ddz/";

	private static WebView mWebView;

	private RelativeLayout mOutterLayout;

	private RelativeLayout mInnerLayout;

	private static final String RECEIVED_ERROR_LUA_CALLBACK = "WebViewLoadUrlError";

	private boolean isLoadPageFinished = false;

	/**
	 * CDN服务器
	 */
	private String mCDNURL = null;

	/**
	 * lua打开的地址和当前加载的页面，只有与lua打开的地址同源的页面才能设置CDN
	 */
	private volatile String mLuaUrl = null;

	private volatile String mPageUrl = null;

	/**
	 * 活动素材相关数据库操作
	 */
	private ActivityResDao mActivityResDao;

	private final ActWorker mActWorker;

	ProgressDialog progressBar;

	private EmbedWebView() {
		init(Game.mActivity);

		mActWorker = new ActWorker();

		mActivityResDao = new ActivityResDao(Game.mActivity);

	}

	/**
	 * Built on first call; the constructor reads Game.mActivity, so it must already be set.
	 */
	public static EmbedWebView getInstance() {

		if (instance == null) {
			instance = new EmbedWebView();
		}

		return instance;
	}

	/**
	 * The view is torn down before the reference is dropped, so the next getInstance builds a
	 * fresh object.
	 */
	public static void releaseInstance() {

		if (instance != null) {

			instance.delView(null);
		}
		instance = null;
	}

	/**
	 * 获取屏幕显示的宽和高,用于坐标系换算
	 * 
	 * @param activity
	 */
	public void init(Activity activity) {

		Display display = activity.getWindowManager()
				.getDefaultDisplay();

		// Captured once at construction; every padding calculation uses these values.
		mScreenWidth = display.getWidth();

		mScreenHeight = display.getHeight();

	}

	/**
	 * 新建webview，并且加载指定url
	 * 
	 * @param jsonStr
	 *            通过lua运行时被调用，所以带参数
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void newWebView(String jsonStr) {

		int x, y, width, height;
		String url = null;
		String tip = null;

		// x, y, width, url and tip are required; if any is missing, the method returns without
		// touching an existing webview.
		try {
			JSONObject jsonResult = new JSONObject(jsonStr);
			x = jsonResult.getInt("x");
			y = jsonResult.getInt("y");
			width = jsonResult.getInt("width");
			// height是可选参数，如果lua层传入的话，就一定要生效，否则默认全屏
			height = jsonResult.optInt("height", -1);
			url = jsonResult.getString("url");
			tip = jsonResult.getString("tip");
		} catch (JSONException e) {
			return;
		}

		// 再次新建时先移除并销毁之前的webview
		if (mWebView != null) {
			delView(null);
		}
		// Recorded before loading so ActWorker.init can compare the page origin against it.
		mLuaUrl = url;

		// 如果需要在web页面返回游戏（触发返回键）时调用lua逻辑，那么就得重写OnKeyDown的响应事件，其它情况下默认即可
		mWebView = new WebView(Game.mActivity) {

			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// 有个问题是游戏启动时加载webview，webview未初始化完成就运行下面代码，导致Game.mActivity.mGLView == null
				boolean result = false;
				// Back is passed to the game view so lua decides what it does; mGLView can still
				// be null while the game starts.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& Game.mActivity.mGLView != null) {
					Game.mActivity.mGLView.onKeyDown(keyCode, event);
					result = true;
				} else {
					result = super.onKeyDown(keyCode, event);
				}

				return result;
			}

		};
		mWebView.setId(R.id.id_embed_webview);

		RelativeLayout.LayoutParams params;

		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// 内层，通过padding控制webview的位置和大小
		mInnerLayout = new RelativeLayout(Game.mActivity);
		mInnerLayout.setId(R.id.id_embed_webview_innerlayout);
		mInnerLayout.addView(mWebView, params);

		// 设置内外边距的层
		if (height == -1) {

			// Right padding leaves exactly width pixels: screen 1280, x 100, width 800 gives 380.
			// Bottom padding 0 runs the view to the screen bottom.
			mInnerLayout.setPadding(x, y, mScreenWidth - width - x, 0);
		} else {

			mInnerLayout.setPadding(x, y, mScreenWidth - width - x,
					mScreenHeight - height - y);
		}

		mOutterLayout = new RelativeLayout(Game.mActivity);
		mOutterLayout.setId(R.id.id_embed_webview_outterlayout);
		mOutterLayout.addView(mInnerLayout);
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		Game.mActivity.addContentView(mOutterLayout, mParams);

		mWebView.setBackgroundColor(Color.TRANSPARENT);

		// 关闭越界滚动效果
		try {
			// Called by reflection, and any failure leaves the default overscroll.
			Method method = mWebView.getClass().getMethod("setOverScrollMode",
					int.class);
			method.invoke(mWebView, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {

		} catch (Exception e) {

		}

		progressBar = new ProgressDialog(Game.mActivity);
		// A null or blank tip falls back to the string resource.
		if (tip == null || tip.trim().equals("")) {
			tip = Game.mActivity.getString(R.string.embed_webview_loading);
		}
		progressBar.setMessage(tip);

		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setSupportZoom(false);

		setting.setLoadWithOverviewMode(true);

		setting.setBuiltInZoomControls(false);

		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				isLoadPageFinished = true;

				// 优化webview的焦点问题
				if (view.getVisibility() == View.VISIBLE) {

					view.requestFocus();
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every started page, including in-page navigations, is recorded for the origin
				// check.
				mPageUrl = url;

				showLoading();
				isLoadPageFinished = false;
			}

			// 加载错误时的回调
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hideLoading();

				// 清空出错的页面
				mWebView.loadUrl("");

				Toast.makeText(Game.mActivity,
						Game.mActivity.getString(R.string.embed_webview_load_activity_failed),
						Toast.LENGTH_SHORT).show();
				onReceivedErrorCallLuaBack(errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;

				// Only URLs that do not begin with lanveriaSchemes are loaded here; scheme URLs
				// return false to the WebView.
				if (url.indexOf(lanveriaSchemes) != 0) {

					view.loadUrl(url);
					isLoadPageFinished = false;
					result = true;
				}

				return result;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view,
					String url) {

				WebResourceResponse result = null;

				// Interception applies only after a same-origin page has called ActWorker.init;
				// until then every request goes to the network.
				if (mCDNURL == null) {
					result = super.shouldInterceptRequest(view, url);
				} else {

					try {
						URL u = new URL(url);
						// Each check below that fails hands the request back to the network.
						if (!ActivityWebViewUtil.isResourceShouldBeDownload(u
								.getPath())) {
							result = super.shouldInterceptRequest(view, url);
							return result;
						}

						String subPath = ActivityWebViewUtil.getSubPath(url,
								mCDNURL);
						if (subPath == null) {
							result = super.shouldInterceptRequest(view, url);
							return result;
						}

						String destPath = ActivityWebViewUtil
								.getDestPathBySubPath(subPath);
						if (destPath == null) {
							result = super.shouldInterceptRequest(view, url);
							return result;
						}

						int version = ActivityWebViewUtil
								.getVersionFromQuery(u.getQuery());
						if (version == -1) {
							result = super.shouldInterceptRequest(view, url);
							return result;
						}

						ActivityResEntity mEntity = mActivityResDao
								.selectData(subPath);
						if (mEntity != null) {
							// The cached file is served only when its stored version equals the
							// query version and the file still exists.
							if (version == mEntity.getVersion()
									&& new File(mEntity.getSavePath()).exists()) {
								return ActivityWebViewUtil
										.getWebResourceResponse(destPath);
							}
							File file = new File(mEntity.getSavePath());
							if (file.exists()) {
								// The old file is deleted before downloading; if the download
								// fails, the record keeps its old version and the network answers.
								file.delete();
							}
							if (ActivityWebViewUtil
									.requestResourceAndSaveInLocal(url,
											destPath, 10000, 10000)) {
								mEntity.setVersion(version);
								mActivityResDao.updateData(mEntity);
								return ActivityWebViewUtil
										.getWebResourceResponse(destPath);
							}
						} else {
							// A new record is inserted only after a successful download.
							if (ActivityWebViewUtil
									.requestResourceAndSaveInLocal(url,
											destPath, 10000, 10000)) {
								mEntity = new ActivityResEntity();
								mEntity.setEntityName(subPath);
								mEntity.setSavePath(destPath);
								mEntity.setVersion(version);
								mActivityResDao.insertData(mEntity);
								return ActivityWebViewUtil
										.getWebResourceResponse(destPath);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						result = super.shouldInterceptRequest(view, url);
						return result;
					}
					result = super.shouldInterceptRequest(view, url);
				}
				return result;
			}
		});

		setActJSInterface();
		setCustomWebChromeClient();

		mWebView.setVisibility(View.VISIBLE);

		mWebView.loadUrl(url);
	}

	private void onReceivedErrorCallLuaBack(int errorCode, String description,
			String failingUrl) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("errorCode", errorCode);
		map.put("description", description);
		map.put("failingUrl", failingUrl);

		// 通知lua加载出错
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager
						.getHandlerManager()
						.luaCallEvent(RECEIVED_ERROR_LUA_CALLBACK,
								new JsonUtil(map).toString());

			}
		});
	}

	public void changeWebViewPosAndSize(int x, int y, int width, int height) {

		// Same padding rule as newWebView; height -1 extends to the screen bottom.
		mInnerLayout.setPadding(x, y, mScreenWidth - width - x,
				height == -1 ? 0 : mScreenHeight - height - y);
	}

	public static void setLayerType(WebView webView) {

		// Same value as View.LAYER_TYPE_SOFTWARE, looked up by reflection so older APIs only skip
		// the call.
		final int LAYER_TYPE_SOFTWARE = 1;

		try {

			Method setLayerType = WebView.class.getMethod("setLayerType",
					int.class, Paint.class);

			if (setLayerType != null) {

				setLayerType.invoke(webView, LAYER_TYPE_SOFTWARE, null);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Works when no webview exists; jsonStr is not read.
	 */
	public void delView(String jsonStr) {
		hideLoading();
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);

			removeAddedLayouts();

			mWebView.destroy();
		}
		isLoadPageFinished = false;

		mWebView = null;

		// The next page must call ActWorker.init again before CDN interception resumes.
		mCDNURL = null;
	}

	private void removeAddedLayouts() {

		try {
			FrameLayout framelayout = (FrameLayout) Game.mActivity.getWindow()
					.getDecorView().findViewById(android.R.id.content);

			framelayout.removeView(mOutterLayout);
			mOutterLayout = null;
			mInnerLayout = null;

		} catch (Exception e) {

		}

	}

	public void setWebViewUrl(String jsonStr) {
		String url = null;
		try {
			url = new JSONObject(jsonStr).getString("url");
		} catch (JSONException e) {
		}

		if (mWebView != null) {
			// Updating mLuaUrl makes the origin check follow the new address.
			mLuaUrl = url;
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(url);
		}
	}

	public boolean canGoBackWebView() {
		boolean result = false;

		if (mWebView != null) {
			result = mWebView.canGoBack();
		}
		return result;
	}

	boolean flag;

	public void goBackWebView() {
		if (canGoBackWebView()) {
			mWebView.goBack();
			flag = true;
		} else {
			flag = false;
		}
		// Captured for the lua thread; lua gets State 0 only when there was no history to go back
		// to.
		final boolean wentBack = flag;
		Game.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				if (!wentBack) {
					TreeMap<String, Object> luaParamMap = new TreeMap<String, Object>();
					luaParamMap.put("State", 0);
					JsonUtil json = new JsonUtil(luaParamMap);
					String ret = json.toString();
					HandlerManager.getHandlerManager().luaCallEvent(
							"GoBackWebViewUrl", ret);
				}
			}
		});

	}

	public void showView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}

	}

	public void hideView() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
	}

	public boolean isLoading() {
		// True also before any webview has created the dialog.
		return progressBar == null || progressBar.isShowing();
	}

	public void showLoading() {
		// Reached from onPageStarted, after newWebView has created progressBar.
		if (!progressBar.isShowing()) {
			progressBar.show();
		}

	}

	public void hideLoading() {
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	private final class CustomWebChromeClient extends WebChromeClient {
	}

	/**
	 * 活动回调js客户端类
	 * 
	 */
	private final class ActWorker {

		public static final String NAME = "ActWorker";

		@JavascriptInterface
		public void send(String data) {

			onJSActWorkerMethodCalled(data);
		}

		@JavascriptInterface
		public void init(String url) {

			// The CDN address is accepted only from a page whose protocol and authority match the
			// lua URL; otherwise it stays unchanged.
			if (isSameOrigin(mPageUrl, mLuaUrl)) {
				mCDNURL = url;
			}
		}
	}

	private static boolean isSameOrigin(String url, String other) {
		try {
			URL a = new URL(url), b = new URL(other);
			return a.getProtocol().equals(b.getProtocol())
					&& a.getAuthority().equals(b.getAuthority());
		} catch (Exception e) {
			return false;
		}
	}

	private void setActJSInterface() {

		if (mWebView != null) {

			mWebView.addJavascriptInterface(mActWorker, ActWorker.NAME);
		}
	}

	private void setCustomWebChromeClient() {
		mWebView.setWebChromeClient(new CustomWebChromeClient());
	}

	private static final String JS_CALLBACK_METHOD_PRE = "javascript:BOY.svrResponse('";

	private static final String JS_CALLBACK_METHOD_POST = "')";

	private void onJSActWorkerMethodCalled(String jsonStr) {

		onJSActWorkerMethodBeenCalled(jsonStr);
	}

	protected void onJSActWorkerMethodBeenCalled(String param) {
		// Null and empty both reach lua as "".
		if (TextUtils.isEmpty(param)) {
			param = "";
		}

		final String filterParam = param;

		Map<String, String> map = new HashMap<String, String>();

		map.put("param", filterParam);

		// 在lua线程通知lua，js调用了send
		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandlerManager
						.getHandlerManager()
						.luaCallEvent("onJSActWorkerMethodBeenCalled",
								new JsonUtil(map).toString());

			}
		});
	}

	public void callActJSRenderMethodByLua(String jsonStr) {

		String param = null;

		try {

			// Without a "param" key nothing is sent to the page.
			param = new JSONObject(jsonStr).getString("param");
			callActJSRenderMethod(param);

		} catch (JSONException e) {

		} catch (Exception e) {

		}
	}

	private void callActJSRenderMethod(String param) {
		if (mWebView != null && mWebView.getVisibility() == View.VISIBLE) {
			// 转义成js字符串内容，%也转义，以免被当作url编码解开
			String quoted = JSONObject.quote(param);
			mWebView.loadUrl(JS_CALLBACK_METHOD_PRE
					+ quoted.substring(1, quoted.length() - 1).replace("'", "\\'").replace("%", "\\x25")
					+ JS_CALLBACK_METHOD_POST);
		}
	}
}
