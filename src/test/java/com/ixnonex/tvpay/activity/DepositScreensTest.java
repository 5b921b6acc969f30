package com.ixnonex.tvpay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Looping.await;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ixnonex.tvpay.IxnoNexCommonTest;
import com.ixnonex.tvpay.R;
import com.ixnonex.tvpay.utils.Device;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.PayServer;

/** The vendor's own deposit screens, driven as the remote drives them. */
@RunWith(RobolectricTestRunner.class)
public class DepositScreensTest {
	final IxnoNexCommonTest sdk = new IxnoNexCommonTest();

	@BeforeClass
	public static void startServer() throws Exception {
		PayServer.start();
	}

	@Before
	public void initSdk() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		sdk.setUp();
		sdk.init();
	}

	static Class<?> opened(Activity from) throws ClassNotFoundException {
		return Class.forName(shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theGatewayOpensItsThreeScreensAndBackRefreshesTheBalance() throws Exception {
		SelectGatewayActivity gateway = Robolectric.buildActivity(SelectGatewayActivity.class).setup().get();
		assertTrue(gateway.findViewById(R.id.youjoytvpay_btn_alipay).isFocused());
		gateway.findViewById(R.id.youjoytvpay_btn_alipay).performClick();
		assertEquals(AlipaySelAmountActivity.class, opened(gateway));
		gateway.findViewById(R.id.youjoytvpay_btn_cardpay).performClick();
		assertEquals(CardPaymentActivity.class, opened(gateway));
		gateway.findViewById(R.id.youjoytvpay_btn_mobilepay).performClick();
		assertEquals(MobilePayActivity.class, opened(gateway));

		sdk.heard.clear();
		gateway.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(() -> sdk.heard.size() == 2);
		assertEquals("exit", sdk.heard.get(0));
		assertTrue(sdk.heard.get(1).startsWith("balance"));
		assertTrue(gateway.isFinishing());
	}

	@Test
	public void eachAlipayAmountGivesItsSignedPageUrl() throws Exception {
		AlipaySelAmountActivity amounts = Robolectric.buildActivity(AlipaySelAmountActivity.class).setup().get();
		int[] buttons = { R.id.youjoytvpay_btn_alipay_amt10, R.id.youjoytvpay_btn_alipay_amt30,
				R.id.youjoytvpay_btn_alipay_amt50, R.id.youjoytvpay_btn_alipay_amt100,
				R.id.youjoytvpay_btn_alipay_amt500, R.id.youjoytvpay_btn_alipay_amt1000 };
		String did = Device.getDeviceId(amounts);
		for (int i = 0; i < buttons.length; i++) {
			amounts.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(amounts).getNextStartedActivity();
			assertEquals(AlipayWebviewActivity.class.getName(), intent.getComponent().getClassName());
			Uri url = Uri.parse(intent.getStringExtra(AlipayWebviewActivity.KEY_ALIPAY_URL));
			String ptype = "p" + (i + 1);
			assertEquals(ptype, url.getQueryParameter("ptype"));
			assertEquals(did, url.getQueryParameter("did"));
			assertEquals("1004", url.getQueryParameter("appid"));
			assertFalse(url.getQueryParameter("rand").isEmpty());
			assertEquals(PayServer.sign(did + "1004" + ptype), url.getQueryParameter("token"));
			if (i == 0) {
				AlipayWebviewActivity page = Robolectric.buildActivity(AlipayWebviewActivity.class, intent).setup().get();
				WebView web = (WebView) page.findViewById(R.id.youjoytvpay_alipay_webview);
				assertEquals(url.toString(), shadowOf(web).getLastLoadedUrl());
			}
		}
	}

	static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void cardDepositChecksTypeAmountNumberPasswordInOrderThenPostsAndPolls() throws Exception {
		CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class).setup().get();
		View deposit = card.findViewById(R.id.youjoytvpay_btn_cardpay_deposit);
		deposit.performClick();
		assertEquals(card.getString(R.string.youjoytvpay_toasttext_selectcard_type), ShadowToast.getTextOfLatestToast());
		assertTrue(card.findViewById(R.id.youjoytvpay_cardtype_btn_yidong).isFocused());

		card.findViewById(R.id.youjoytvpay_cardtype_btn_qq).performClick();
		deposit.performClick();
		assertEquals(card.getString(R.string.youjoytvpay_toasttext_selectcard_amount), ShadowToast.getTextOfLatestToast());

		card.findViewById(R.id.youjoytvpay_cardamount_50).performClick();
		assertTrue(card.findViewById(R.id.youjoytvpay_edit_cardno).isFocused());
		deposit.performClick();
		assertEquals(card.getString(R.string.youjoytvpay_toasttext_inputcard), ShadowToast.getTextOfLatestToast());

		((EditText) card.findViewById(R.id.youjoytvpay_edit_cardno)).setText("1234567890");
		deposit.performClick();
		assertEquals(card.getString(R.string.youjoytvpay_toasttext_inputpass), ShadowToast.getTextOfLatestToast());

		((EditText) card.findViewById(R.id.youjoytvpay_edit_cardpass)).setText("8888");
		int before = PayServer.requests.size();
		deposit.performClick();
		await(() -> "充值失败，请检查卡号密码是否正确".equals(latestDialogMessage()));
		String submitted = PayServer.requests.get(before);
		assertTrue(submitted, submitted.contains("a=sdk_card_submit") && submitted.contains("cardtype=QQCARD")
				&& submitted.contains("cardvalue=50") && submitted.contains("cardno=1234567890"));
		assertTrue(PayServer.requests.get(before + 1).contains("a=sdk_card_query"));
	}

	@Test
	public void cardAnswersShowTheirDialogsAndThePollStopsAfter50Retries() throws Exception {
		CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class).setup().get();
		card.processCardSubmitResult(5, null);
		assertEquals("提交失败，请稍后再试", latestDialogMessage());
		card.processCardSubmitResult(2, null);
		assertEquals("充值失败", latestDialogMessage());
		card.processCardQueryResult(0);
		assertEquals("充值成功，谢谢", latestDialogMessage());

		Field retryTimes = CardPaymentActivity.class.getDeclaredField("retryTimes");
		retryTimes.setAccessible(true);
		ShadowAlertDialog.reset();
		retryTimes.setInt(card, 50);
		card.processCardQueryResult(3);
		assertEquals("充值失败", latestDialogMessage());
		assertEquals(0, retryTimes.getInt(card));

		ShadowAlertDialog.reset();
		retryTimes.setInt(card, 7);
		card.processCardQueryResult(1);
		assertNull(latestDialogMessage());
		assertEquals(8, retryTimes.getInt(card));
	}

	static int shownResource(View button) {
		return shadowOf(((StateListDrawable) button.getBackground()).getCurrent()).getCreatedFromResId();
	}

	@Test
	public void amountImagesFollowTheFocusedCardType() {
		CardPaymentActivity card = Robolectric.buildActivity(CardPaymentActivity.class).setup().get();
		View amount10 = card.findViewById(R.id.youjoytvpay_cardamount_10);
		card.findViewById(R.id.youjoytvpay_cardtype_btn_junwang).requestFocus();
		assertEquals(R.drawable.ixnonex_amt_10_8_0, shownResource(amount10));
		card.findViewById(R.id.youjoytvpay_cardtype_btn_liantong).requestFocus();
		assertEquals(R.drawable.ixnonex_amt_10_10_0, shownResource(amount10));
	}

	@Test
	public void mobilePayOpensAndBackClosesIt() {
		MobilePayActivity mobile = Robolectric.buildActivity(MobilePayActivity.class).setup().get();
		assertTrue(mobile.findViewById(R.id.youjoytvpay_qrcode).isShown());
		mobile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mobile.isFinishing());
	}
}
