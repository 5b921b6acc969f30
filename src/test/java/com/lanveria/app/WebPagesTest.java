package com.lanveria.app;

import static com.lanveria.engineddz.LuaCallManagerTest.call;
import static com.lanveria.engineddz.LuaCallManagerTest.forget;
import static com.lanveria.engineddz.LuaCallManagerTest.param;
import static com.lanveria.engineddz.LuaCallManagerTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.activity.ActivityResDao;
import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.secrecy.SecrecyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PayServer;

/** The privacy, service and terms pages, and the web view embedded over the game. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	ActivityController<Game> controller;
	Game game;

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.start();
	}

	@Before
	public void startGame() {
		controller = Robolectric.buildActivity(Game.class).setup();
		game = controller.get();
		// Every test starts past the start screen.
		call("CloseStartScreen");
	}

	/** the system destroys the game that a test left open, as when the app closes */
	@After
	public void closeGame() {
		// gameReleasesTheViewWhenDestroyed destroys the game itself, so it is not destroyed twice.
		if (!game.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void eachPageShowsLuasHtmlAndBackShowsTheBackground() {
		// The first dialog shown is the background that Back on a page brings back.
		Dialog background = ShadowDialog.getShownDialogs().get(0);
		for (String method : new String[] { "openSecrecy", "openService", "showTermsOfService" }) {
			param(method, "{\"html\":\"<p>" + method + "</p>\"}");
			call(method);
			Intent intent = shadowOf(game).getNextStartedActivity();
			SecrecyActivity page = Robolectric.buildActivity(SecrecyActivity.class, intent).setup().get();
			WebView web = (WebView) page.findViewById(R.id.lanveria_secrecy_webview);
			assertEquals("<p>" + method + "</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
			// Dismissed first so that isShowing afterwards proves Back showed it again.
			background.dismiss();
			page.findViewById(R.id.lanveria_secrecy_backbtn).performClick();
			assertTrue(page.isFinishing());
			assertTrue(background.isShowing());
		}
	}

	WebView embedded() {
		return (WebView) game.findViewById(R.id.id_embed_webview);
	}

	@Test
	public void theEmbeddedViewOpensMovesGoesBackCallsTheScriptAndCloses() {
		param("NewWebView", "{\"x\":10,\"y\":20,\"width\":300,\"height\":200,\"url\":\"http://localhost:8089/act.html\",\"tip\":\"活动加载中\"}");
		call("NewWebView");
		WebView web = embedded();
		assertEquals("http://localhost:8089/act.html", shadowOf(web).getLastLoadedUrl());
		View inner = game.findViewById(R.id.id_embed_webview_innerlayout);
		assertEquals(10, inner.getPaddingLeft());
		assertEquals(20, inner.getPaddingTop());
		Display display = game.getWindowManager().getDefaultDisplay();
		// Right padding is the display width minus width and x. On a 1920-wide display that is
		// 1920 - 300 - 10 = 1610.
		assertEquals(display.getWidth() - 300 - 10, inner.getPaddingRight());
		assertEquals(display.getHeight() - 200 - 20, inner.getPaddingBottom());

		param("SetWebViewUrl", "{\"url\":\"http://localhost:8089/act2.html\"}");
		call("SetWebViewUrl");
		assertEquals("http://localhost:8089/act2.html", shadowOf(web).getLastLoadedUrl());
		EmbedWebView.getInstance().changeWebViewPosAndSize(30, 40, 200, 100);
		assertEquals(display.getWidth() - 200 - 30, inner.getPaddingRight());
		assertEquals(display.getHeight() - 100 - 40, inner.getPaddingBottom());

		// Clears the earlier answer. GoBackWebView answers under the name GoBackWebViewUrl.
		forget("GoBackWebViewUrl");
		call("GoBackWebView");
		assertEquals("{\"State\":0}", result("GoBackWebViewUrl"));

		param("callActJSRenderMethodByLua", "{\"param\":\"{rank:1}\"}");
		call("callActJSRenderMethodByLua");
		assertEquals("javascript:BOY.svrResponse('{rank:1}')", shadowOf(web).getLastLoadedUrl());
		param("callActJSRenderMethodByLua", "{\"param\":\"{\\\"nick\\\":\\\"O'Neil\\\"}\"}");
		call("callActJSRenderMethodByLua");
		// The page gets the parameter inside single quotes. The quote in O'Neil becomes \' so it
		// doesn't end the literal, and the backslashes already there are kept.
		assertEquals("javascript:BOY.svrResponse('{\\\"nick\\\":\\\"O\\'Neil\\\"}')", shadowOf(web).getLastLoadedUrl());

		call("DelView");
		assertNull(embedded());
	}

	@Test
	public void loadErrorsAndThePagesSendReachLua() throws Exception {
		// No height is given here.
		param("NewWebView", "{\"x\":0,\"y\":0,\"width\":300,\"url\":\"http://localhost:8089/act.html\",\"tip\":\"\"}");
		call("NewWebView");
		WebView web = embedded();
		forget("WebViewLoadUrlError");
		// The error code reaches Lua unchanged as errorCode.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://localhost:8089/act.html");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-2, new JSONObject(result("WebViewLoadUrlError")).getInt("errorCode"));

		Object actWorker = shadowOf(web).getJavascriptInterface("ActWorker");
		forget("onJSActWorkerMethodBeenCalled");
		actWorker.getClass().getMethod("send", String.class).invoke(actWorker, "{\"get\":\"reward\"}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("{\"get\":\"reward\"}", new JSONObject(result("onJSActWorkerMethodBeenCalled")).getString("param"));
	}

	@Test
	public void thePagesResourcesAreCachedOncePerVersion() throws Exception {
		param("NewWebView", "{\"x\":0,\"y\":0,\"width\":300,\"url\":\"http://localhost:8089/act.html\",\"tip\":\"\"}");
		call("NewWebView");
		WebView web = embedded();
		Object actWorker = shadowOf(web).getJavascriptInterface("ActWorker");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The page start and init on the same host set the base whose resources are cached.
		client.onPageStarted(web, "http://localhost:8089/act.html", null);
		actWorker.getClass().getMethod("init", String.class).invoke(actWorker, "http://localhost:8089/");
		ActivityResDao dao = new ActivityResDao(game);

		PayServer.put("banner.png", new byte[] { 1, 2, 3 });
		int before = PayServer.requests.size();
		// FRONTVER is the version stored for the resource.
		assertNotNull(client.shouldInterceptRequest(web, "http://localhost:8089/banner.png?FRONTVER=3"));
		assertEquals(3, dao.selectData("banner.png").getVersion());
		// The same version is served from the cache without a second download.
		assertNotNull(client.shouldInterceptRequest(web, "http://localhost:8089/banner.png?FRONTVER=3"));
		assertEquals("one download for one version", before + 1, PayServer.requests.size());

		// Any other version, even a lower one, downloads again and replaces the stored version.
		assertNotNull(client.shouldInterceptRequest(web, "http://localhost:8089/banner.png?FRONTVER=2"));
		assertEquals(2, dao.selectData("banner.png").getVersion());
		assertEquals(before + 2, PayServer.requests.size());

		// A resource the server doesn't have gives no response and stores nothing.
		assertNull(client.shouldInterceptRequest(web, "http://localhost:8089/missing.png?FRONTVER=1"));
		assertNull(dao.selectData("missing.png"));

		// a page on another site, reached from Lua's page, sets no CDN of its own
		client.onPageStarted(web, "http://127.0.0.1:8089/other.html", null);
		actWorker.getClass().getMethod("init", String.class).invoke(actWorker, "http://127.0.0.1:8089/");
		// Not intercepted, and the stored version is left alone.
		assertNull(client.shouldInterceptRequest(web, "http://127.0.0.1:8089/banner.png?FRONTVER=4"));
		assertEquals(2, dao.selectData("banner.png").getVersion());
	}

	@Test
	public void gameReleasesTheViewWhenDestroyed() {
		param("NewWebView", "{\"x\":0,\"y\":0,\"width\":300,\"url\":\"http://localhost:8089/act.html\",\"tip\":\"\"}");
		call("NewWebView");
		assertNotNull(embedded());
		// Destroying the game removes the embedded view.
		controller.pause().stop().destroy();
		assertNull(game.findViewById(R.id.id_embed_webview));
	}
}
