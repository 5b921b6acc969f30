package com.ixnonex.tvpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Looping.await;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixnonex.tvpay.activity.XiaomiPayer;
import com.ixnonex.tvpay.utils.Device;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PayServer;

/** The SDK's jobs as its caller runs them: IxnoNexCommon with a TvPayListener. */
@RunWith(RobolectricTestRunner.class)
public class IxnoNexCommonTest {
	/** what the listener heard, one line a callback */
	public final List<String> heard = new ArrayList<>();
	public Activity activity;
	public IxnoNexCommon sdk;

	final TvPayListener listener = new TvPayListener() {
		public void onPayResult(Boolean ok, int code, String amount, String orderId, String queryId) {
			heard.add("pay " + ok + " " + code + " " + amount + " " + orderId + " " + (queryId != null));
		}

		public void onSDKInitSuccess() {
			heard.add("init ok");
		}

		public void onSDKInitFailed() {
			heard.add("init failed");
		}

		public void onExitPay() {
			heard.add("exit");
		}

		public void onBalanceUpdated(BigDecimal balance) {
			heard.add("balance " + balance.stripTrailingZeros().toPlainString());
		}
	};

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.start();
	}

	@Before
	public void setUp() throws Exception {
		IxnoNexCommon.inst = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = IxnoNexCommon.getInstance();
		sdk.registerSDKListener(listener);
	}


	public void init() throws InterruptedException {
		sdk.init(1004, "ddz", IxnoNexCommon.PROD_ENV, "iddz401", activity);
		await(() -> heard.contains("init ok") || heard.contains("init failed"));
	}

	String did() {
		return Device.getDeviceId(activity);
	}

	@Test
	public void initReportsTheDeviceThenTheBalanceThenSuccess() throws Exception {
		init();
		assertEquals("[balance " + PayServer.balance(did()).toPlainString() + ", init ok]", heard.toString());
		assertTrue(sdk.getSDKInitStatus());
		assertEquals("xiaomi", sdk.getPayChannel());
	}

	@Test
	public void initFailsOnAServerCodeOtherThanZeroOrAFailedRequest() {
		sdk.onDeviceReportCompleted(true, "{\"code\":5}");
		sdk.onDeviceReportCompleted(true, "not json");
		sdk.onDeviceReportCompleted(false, "");
		assertEquals("[init failed, init failed, init failed]", heard.toString());
		assertTrue(!sdk.getSDKInitStatus());
	}

	@Test
	public void initWithoutChannelMetaDataStopsSilently() throws Exception {
		Field channel = ConfigHelper.class.getDeclaredField("payChannel");
		channel.setAccessible(true);
		Object saved = channel.get(null);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData.remove("PayChannel");
		channel.set(null, null);
		int before = PayServer.requests.size();
		try {
			sdk.init(1004, "ddz", IxnoNexCommon.PROD_ENV, "iddz401", activity);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[]", heard.toString());
			assertEquals(before, PayServer.requests.size());
		} finally {
			channel.set(null, saved);
		}
	}

	@Test
	public void balancePullBringsTheServersBalance() throws Exception {
		init();
		PayServer.credit(did(), new BigDecimal(25));
		heard.clear();
		sdk.syncAccountBalance();
		await(() -> !heard.isEmpty());
		assertEquals("[balance " + PayServer.balance(did()).stripTrailingZeros().toPlainString() + "]", heard.toString());
	}

	@Test
	public void payFromBalanceNeedsEnoughBalance() throws Exception {
		init();
		PayServer.credit(did(), PayServer.balance(did()).negate());
		heard.clear();
		sdk.pay(new BigDecimal(10), "order-1", "gold");
		await(() -> !heard.isEmpty());
		assertEquals("[pay false 4 10 order-1 false]", heard.toString());

		PayServer.credit(did(), new BigDecimal(30));
		heard.clear();
		sdk.pay(new BigDecimal(10), "order-2", "gold");
		await(() -> heard.size() == 2);
		assertEquals("[balance 20, pay true 0 10 order-2 true]", heard.toString());
		assertEquals(0, new BigDecimal(20).compareTo(sdk.getAccountBalance()));
	}

	@Test
	public void payAndBalanceBeforeInitReportInitFailed() {
		sdk.pay(new BigDecimal(10), "order-3", "gold");
		sdk.syncAccountBalance();
		sdk.deposit();
		assertEquals("[init failed, init failed, init failed]", heard.toString());
	}

	@Test
	public void depositOpensTheChannelsChargePageOnceIn1500ms() throws Exception {
		init();
		sdk.deposit();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(XiaomiPayer.class.getName(), opened.getComponent().getClassName());
		sdk.deposit();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
