package com.ixnonex.tvpay.thirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Looping.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;

import com.aiyouxi.pay.CashierActivity;
import com.coocaa.ccapi.ApiDefData;
import com.ixnonex.tvpay.ConfigHelper;
import com.ixnonex.tvpay.Constants;
import com.ixnonex.tvpay.Constants.PayStatusCode;
import com.ixnonex.tvpay.Constants.ProductItem;
import com.ixnonex.tvpay.IxnoNexCommon;
import com.ixnonex.tvpay.IxnoNexCommonTest;
import com.ixnonex.tvpay.LoginListener;
import com.ixnonex.tvpay.LogoutListener;
import com.ixnonex.tvpay.PayListener;
import com.ixnonex.tvpay.PayManager;
import com.ixnonex.tvpay.R;
import com.ixnonex.tvpay.activity.AiyouxiPayer;
import com.ixnonex.tvpay.activity.BaseThirdPayer;
import com.ixnonex.tvpay.activity.DomyPayer;
import com.ixnonex.tvpay.activity.KukaiPayer;
import com.ixnonex.tvpay.activity.LeshengPayer;
import com.ixnonex.tvpay.activity.SafaPayer;
import com.ixnonex.tvpay.activity.XiaomiPayer;
import com.ixnonex.tvpay.models.LoginAccount;
import com.ixnonex.tvpay.models.Order;
import com.ixnonex.tvpay.utils.HmacSHA1Encryption;
import com.ixnonex.tvpay.utils.MD5Tool;
import com.ixvevio.pay.XMXPayActivity;
import com.ixvevio.pay.XMXPayManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;
import unnamed.PayStatusForwarder;

/** Each pay channel: its charge page, an order on the pay server, its manager and its vendor's answer. */
@RunWith(RobolectricTestRunner.class)
public class PayChannelsTest {
	/**
	 * One fixture per test: sdk.setUp() runs before each test, and results gets every listener
	 * answer in the order given, so a test checks the whole sequence at once.
	 */
	final IxnoNexCommonTest sdk = new IxnoNexCommonTest();
	final List<String> results = new ArrayList<>();
	/**
	 * A success is recorded as "success" and a failure as its status name, e.g. "PAY_CANCEL".
	 */
	final PayListener listener = new PayListener() {
		public void onPaySuccess() {
			results.add("success");
		}

		public void onPayFailed(PayStatusCode status) {
			results.add(String.valueOf(status));
		}
	};
	Activity host;

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.start();
	}

	@Before
	public void setUp() throws Exception {
		sdk.setUp();
	}

	/**
	 * Runs after every test, so a test that switches channel or turns DEBUG on does not carry that
	 * into the next one.
	 */
	@After
	public void backToXiaomi() {
		Constants.DEBUG = false;
		channel("xiaomi");
	}

	/** the manifest's meta-data for a channel, as an app built for it carries */
	static void channel(String name, String... keyValues) {
		// The package info's meta-data is what the app reads at run time, so writing here acts as
		// the manifest of an app built for the channel.
		Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
		meta.putString("PayChannel", name);
		// keyValues are name/value pairs; an odd count throws at keyValues[i + 1].
		for (int i = 0; i < keyValues.length; i += 2) {
			meta.putString(keyValues[i], keyValues[i + 1]);
		}
		// Called for its effect only; the return value is dropped.
		ConfigHelper.hasAccountSystem(RuntimeEnvironment.getApplication());
	}

	/**
	 * Pay-point pairs prefix+amount to "point-"+amount for the six amounts, then the extra pairs.
	 * For example, payPoints("P_", "A", "b") gives P_10, point-10 through P_1000, point-1000, then
	 * A, b: 14 strings.
	 */
	static String[] payPoints(String prefix, String... more) {
		List<String> kv = new ArrayList<>();
		for (String n : new String[] { "10", "30", "50", "100", "500", "1000" }) {
			kv.add(prefix + n);
			kv.add("point-" + n);
		}
		kv.addAll(List.of(more));
		return kv.toArray(new String[0]);
	}

	/** opens the channel's charge page as the SDK's deposit does, then orders 10 on the pay server */
	Order chargePageAndOrder(Class<? extends Activity> page) throws Exception {
		sdk.init();
		sdk.sdk.deposit();
		Intent opened = shadowOf(sdk.activity).getNextStartedActivity();
		assertEquals(page.getName(), opened.getComponent().getClassName());
		// Built from the intent deposit started, so the page sees the same extras.
		host = Robolectric.buildActivity(page, opened).setup().get();
		Order order = ConfigHelper.getPayManager().generateOrder(host, ProductItem.PRODUCT_PRICE_10);
		assertNotNull(order);
		// The newest pay-server request must be the sdk_order call for this channel.
		String asked = PayServer.requests.get(PayServer.requests.size() - 1);
		assertTrue(asked, asked.contains("a=sdk_order") && asked.contains("charge_channel_id=" + sdk.sdk.getPayChannel()));
		order.product = ProductItem.PRODUCT_PRICE_10;
		order.productQuantity = 1;
		return order;
	}

	void payAndAwait(Order order) throws Exception {
		ConfigHelper.getPayManager().pay(host, order, listener);
		// Returns once the listener has answered at least once.
		await(() -> !results.isEmpty());
	}

	@Test
	public void xiaomiLogsInWhenNotLoggedInThenPaysAgainOnItsScreen() throws Exception {
		sdk.init();
		XiaomiPayer payer = Robolectric.buildActivity(XiaomiPayer.class).setup().get();
		payer.findViewById(R.id.youjoytvpay_btn_alipay_amt10).performClick();
		await(payer::isFinishing);
		assertEquals("对不起，请先使用小米账号登录", ShadowToast.getTextOfLatestToast());
		assertTrue(sdk.heard.contains("exit"));
	}

	@Test
	public void xiaomiPayCodesMapToPayResults() {
		// Expected mapping: 0 is success, -12 and -18004 are cancel, -18003 is fail, -18006 is
		// executed, -102 is not-logged-in, and any other code (here 77) is fail.
		XiaomiPayManager.XiaomiPayProcessListener mapping = XiaomiPayManager.getInstance().new XiaomiPayProcessListener(listener);
		for (int code : new int[] { 0, -12, -18004, -18003, -18006, -102, 77 }) {
			mapping.finishPayProcess(code);
		}
		// Runs whatever the mapping queued on the main thread before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[success, PAY_CANCEL, PAY_CANCEL, PAY_FAIL, PAY_EXECUTED, PAY_NOT_LOGIN, PAY_FAIL]", results.toString());
	}

	@Test
	public void xiaomiAccountCallsReachTheirListeners() throws Exception {
		sdk.init();
		List<String> heard = new ArrayList<>();
		sdk.sdk.registerAcountLoginListener(new LoginListener() {
			public void onLoginSuccess(LoginAccount account) {
				heard.add("login " + account.uid);
			}

			public void onLoginFailed(Constants.LoginStatusCode status) {
				heard.add("login failed " + status);
			}
		});
		// Login and switchAccount both report the same account. The first logout succeeds and the
		// second fails.
		sdk.sdk.login();
		sdk.sdk.switchAccount();
		LogoutListener logout = new LogoutListener() {
			public void onLogoutSuccess(LoginAccount account) {
				heard.add("logout " + account.uid);
			}

			public void onLogoutFailed() {
				heard.add("logout failed");
			}
		};
		sdk.sdk.logout(sdk.activity, logout);
		sdk.sdk.logout(sdk.activity, logout);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[login 10001, login 10001, logout 10001, logout failed]", heard.toString());
	}

	@Test
	public void xiaomiOrderQueryIsSignedWithHmacSha1() throws Exception {
		int before = PayServer.requests.size();
		XiaomiPayManager.getInstance().queryOrder(sdk.activity, "10001", "o-9", "xiaomi-app-secret", "xiaomi-app-id");
		String asked = PayServer.requests.get(before);
		// The parameters are in name order (UID, appId, cpOrderId) joined by &, and the app secret
		// is the HMAC key.
		String signature = HmacSHA1Encryption.HmacSHA1Encrypt("UID=10001&appId=xiaomi-app-id&cpOrderId=o-9", "xiaomi-app-secret");
		assertTrue(asked, asked.startsWith("/api/biz/service/queryOrder.do") && asked.contains("SIGNATURE=" + signature));
	}

	@Test
	public void domyOpensTheCashierWithItsExtrasAndToken() throws Exception {
		channel("domy");
		Order order = chargePageAndOrder(DomyPayer.class);
		ConfigHelper.getPayManager().pay(host, order, listener);
		Intent cashier = shadowOf(host).getNextStartedActivity();
		assertEquals("com.hiveview.pay.cashpay", cashier.getAction());
		assertEquals("10.0", cashier.getStringExtra("cashAmt"));
		assertEquals(-1, cashier.getIntExtra("chargingDuration", 0));
		// appendAttr is a JSON object with only the order id.
		String appendAttr = "{\"out_trade_no\":\"" + order.orderId + "\"}";
		assertEquals(appendAttr, cashier.getStringExtra("appendAttr"));
		// The token is the MD5 of the sorted name=value pairs with the partner key appended
		// directly, with no separator.
		assertEquals(MD5Tool.getMD5Encoding("appendAttr=" + appendAttr + "&cashAmt=10.0&chargingDuration=-1&partnerId="
				+ cashier.getStringExtra("partnerId") + "YOUR_PARTNER_KEY"), cashier.getStringExtra("token"));
		// Something in the test app must answer the cashier's action, or the start would find no
		// activity.
		assertNotNull(host.getPackageManager().resolveActivity(cashier, 0));
	}

	@Test
	public void kukaiPurchasesThroughCoocaaAndMapsItsAnswer() throws Exception {
		channel("kukai", "META_NAME_KUKAI_APP_ID", "kukai-app");
		payAndAwait(chargePageAndOrder(KukaiPayer.class));
		KukaiPayManager.MyPurchaseCallBack mapping = KukaiPayManager.getInstance().new MyPurchaseCallBack(listener);
		// results already holds PAY_FAIL from the pay call. PAYSUCCESS adds success and an unknown
		// code (42) adds PAY_FAIL.
		mapping.pBack(ApiDefData.PAYSUCCESS, "t", "0", "", "");
		mapping.pBack(42, "t", "0", "", "");
		assertEquals("[PAY_FAIL, success, PAY_FAIL]", results.toString());
	}

	@Test
	public void safaRequestsPayOpensTheCashierAndPollsTheOrderWhenItCloses() throws Exception {
		channel("safa", "pay.shafa.key", "safa-key", "pay.shafa.secret", "safa-secret");
		Order order = chargePageAndOrder(SafaPayer.class);
		ConfigHelper.getPayManager().pay(host, order, listener);
		// The cashier is started from the application, not from host, and only after a request, so
		// the wait polls the application.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent cashier = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(XMXPayActivity.class.getName(), cashier.getComponent().getClassName());
		assertTrue(cashier.getStringExtra("notify_url").startsWith("http://pay.vendor.example/cashier.php?order_id=s"));
		XMXPayActivity web = Robolectric.buildActivity(XMXPayActivity.class, cashier).setup().get();
		// the page's alert and confirm are answered without a dialog, and it gets no location
		List<Boolean> answers = new ArrayList<>();
		WebChromeClient chrome = shadowOf(XMXPayActivity.getWebView(web)).getWebChromeClient();
		JsResult confirm = new JsResult(r -> answers.add(r.getResult()));
		chrome.onJsAlert(null, "", "", new JsResult(r -> answers.add(r.getResult())));
		chrome.onJsConfirm(null, "", "", confirm);
		chrome.onGeolocationPermissionsShowPrompt("http://pay.vendor.example", (origin, allow, retain) -> answers.add(allow));
		assertEquals("[true, false]", answers.toString());
		assertTrue(shadowOf(confirm).wasCancelled());
		// Back on the cashier, as the remote sends it
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		await(() -> !results.isEmpty());
		assertEquals("[PAY_FAIL]", results.toString());
		assertTrue(PayServer.requests.stream().anyMatch(r -> r.startsWith("/api/order-status")));

		PayStatusForwarder forwarder = new PayStatusForwarder(XMXPayManager.getInstance(host));
		// Of these four codes only two reach the listener, a success and then a failure.
		for (int code : new int[] { 1, 2, 0, 3 }) {
			forwarder.onStatusCode(code);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[PAY_FAIL, success, PAY_FAIL]", results.toString());
	}

	@Test
	public void unicomAnswersThroughItsHandler() throws Exception {
		channel("unicom", payPoints("META_NAME_UNICOM_PAYPOINT_", "META_NAME_UNICOM_APP_ID", "unicom-app",
				"META_NAME_UNICOM_CHANNEL_ID", "unicom-channel"));
		Order order = chargePageAndOrder(BaseThirdPayer.class);
		payAndAwait(order);
		// handleMessage is called directly rather than through the queue, so no looper idle is
		// needed. Code 1 gives success and 2 gives cancel.
		UnicomPayManager.MyHandler handler = UnicomPayManager.getInstance().new MyHandler(listener, order);
		for (int code : new int[] { 1, 2 }) {
			Message msg = handler.obtainMessage();
			msg.arg1 = code;
			msg.obj = order.orderId;
			handler.handleMessage(msg);
		}
		assertEquals("[PAY_FAIL, success, PAY_CANCEL]", results.toString());
	}

	@Test
	public void leshengInitsPaysAndNotifiesTheServerWithRetries() throws Exception {
		channel("lesheng", payPoints("META_NAME_LESHENG_PAYPOINT_", "META_NAME_LESHENG_APP_ID", "lesheng-app",
				"META_NAME_LESHENG_APP_KEY", "lesheng-key"));
		Order order = chargePageAndOrder(LeshengPayer.class);
		payAndAwait(order);
		assertEquals("[PAY_FAIL]", results.toString());

		// notifyServer is private to PayManager and is reached by reflection on the lesheng
		// manager.
		Method notifyServer = PayManager.class.getDeclaredMethod("notifyServer", String.class, String.class);
		notifyServer.setAccessible(true);
		LeshengPayManager manager = LeshengPayManager.getInstance();
		int before = PayServer.requests.size();
		notifyServer.invoke(manager, order.orderId, "lesheng-trade-1");
		await(() -> PayServer.requests.size() > before);
		String notify = PayServer.requests.get(before);
		// sign is the MD5 of order id, trade id and SDK token concatenated with no separators.
		assertTrue(notify, notify.startsWith("/static/new_sdk/lesheng.php") && notify.contains("out_trade_no=" + order.orderId)
				&& notify.contains("sign=" + MD5Tool.getMD5Encoding(order.orderId + "lesheng-trade-1" + IxnoNexCommon.getInstance().getToken())));

		int again = PayServer.requests.size();
		// An unknown order makes the notify repeat until there are four requests in all.
		notifyServer.invoke(manager, "no-such-order", "lesheng-trade-2");
		await(() -> PayServer.requests.size() == again + 4);
		// Waits and idles so a fifth request would have time to show up; the count must stay at
		// four.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(again + 4, PayServer.requests.size());
	}

	@Test
	public void aiyouxiCashierAnswersThePayerScreen() throws Exception {
		channel("aiyouxi", "META_NAME_AIYOUXI_APP_ID", "aiyouxi-app");
		Order order = chargePageAndOrder(AiyouxiPayer.class);
		// With a null listener the outcome is only visible as the toast.
		ConfigHelper.getPayManager().pay(host, order, null);
		Intent request = shadowOf(host).getNextStartedActivity();
		assertEquals(CashierActivity.class.getName(), request.getComponent().getClassName());
		CashierActivity cashier = Robolectric.buildActivity(CashierActivity.class, request).setup().get();
		// The cashier's result is handed back to host by hand.
		shadowOf(host).receiveResult(request, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent());
		assertEquals("付费失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void atetUsesItsTestPayPointAndTestAmountInDebug() throws Exception {
		channel("atet", payPoints("META_NAME_ATET_PAYPOINT_", "META_NAME_ATET_APP_ID", "atet-app",
				"META_NAME_ATET_APP_KEY", "atet-key", "META_NAME_ATET_TEST_PAYPOINT", "atet-test-point",
				"META_NAME_ATET_TEST_AMOUNT", "0.1"));
		// Debug makes the order use the test amount and the test pay point; @After turns it off.
		Constants.DEBUG = true;
		Order order = chargePageAndOrder(BaseThirdPayer.class);
		assertTrue(PayServer.requests.get(PayServer.requests.size() - 1).contains("charge_amount=0.1"));
		payAndAwait(order);
		assertEquals("[PAY_FAIL]", results.toString());
		assertTrue(ShadowLog.getLogsForTag("AtetPay").get(0).msg.contains("payPoint=atet-test-point"));
	}

	@Test
	public void aChannelWithoutAPayManagerHasNoAccountSystem() {
		channel("alipay");
		assertFalse(ConfigHelper.hasAccountSystem(RuntimeEnvironment.getApplication()));
	}

	@Test(expected = RuntimeException.class)
	public void aChannelMissingItsMetaDataFailsItsCheck() {
		channel("kukai");
		Robolectric.buildActivity(KukaiPayer.class).setup();
	}
}
