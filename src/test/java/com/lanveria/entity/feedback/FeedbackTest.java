package com.lanveria.entity.feedback;

import static com.lanveria.engineddz.LuaCallManagerTest.call;
import static com.lanveria.engineddz.LuaCallManagerTest.forget;
import static com.lanveria.engineddz.LuaCallManagerTest.param;
import static com.lanveria.engineddz.LuaCallManagerTest.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.feedback.util.FeedBackDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Help and feedback: opened by Lua, submitted to Lua, and Lua's answers back on the screen. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	/**
	 * What Lua hands to openHelp and openFeedback. The tests read its help and faq HTML, third
	 * question type, phone and mail back from the screen.
	 */
	static final String INFO = "{\"mid\":20001,\"help\":\"<p>出牌规则</p>\",\"faq\":\"<p>常见问题</p>\",\"infomsg\":\"有问题请反馈\","
			+ "\"infotel\":\"400-820-8820\",\"infoemail\":\"kefu@example.com\",\"questiontype\":[{\"name\":\"充值\",\"value\":\"1\"},"
			+ "{\"name\":\"游戏\",\"value\":\"2\"},{\"name\":\"建议\",\"value\":\"3\"},{\"name\":\"其他\",\"value\":\"4\"}]}";
	/**
	 * One ticket, fid 9 in fstate 2, as Lua sends it through sendFeedbackInfo. Closing it must
	 * turn it to fstate 3.
	 */
	static final String LIST = "[{\"fid\":\"9\",\"fwords\":\"充值没到账\",\"ftime\":\"2026-12-01 10:00:00\",\"rwords\":\"已补发\","
			+ "\"rtime\":\"2026-12-01 11:00:00\",\"ftype\":\"1\",\"fstate\":\"2\"}]";
	Game game;
	/**
	 * Every screen that open built, so that closeScreens can take each one down after the test.
	 */
	final List<ActivityController<FeedbackActivity>> screens = new ArrayList<>();

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(Game.class).setup().get();
		call("CloseStartScreen");
	}

	/** the system destroys the screens that a test left open */
	@After
	public void closeScreens() {
		for (ActivityController<FeedbackActivity> screen : screens) {
			// Pause, stop, destroy in that order, as Android takes down a resumed activity.
			screen.pause().stop().destroy();
		}
	}

	/** Lua opens the screen; the system starts the activity that Game asked for */
	FeedbackActivity open(String method) {
		param(method, INFO);
		call(method);
		// Robolectric only records the intent Game started, so the test builds the activity from
		// that intent itself.
		Intent intent = shadowOf(game).getNextStartedActivity();
		ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
		screens.add(controller);
		// Runs what the screen posted to the main looper during setup, so the page is filled
		// before any check.
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static String title(FeedbackActivity screen) {
		return ((TextView) screen.findViewById(R.id.lanveria_feedback_title)).getText().toString();
	}

	static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.lanveria_feedback_dialog_txt)).getText().toString();
	}

	@Test
	public void helpOpensOnTheHelpPageWithLuasTextAndFeedbackOnTheFeedbackPage() {
		FeedbackActivity help = open("openHelp");
		assertEquals(help.getString(R.string.lanveria_feedback_help), title(help));
		WebView web = (WebView) help.findViewById(R.id.lanveria_feedback_webView);
		// The WebView gets Lua's help HTML as it stands; the FAQ tab swaps in the faq HTML.
		assertEquals("<p>出牌规则</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		help.findViewById(R.id.lanveria_feedback_bottom_faqlayout).performClick();
		assertEquals("<p>常见问题</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		FeedbackActivity feedback = open("openFeedback");
		assertEquals(feedback.getString(R.string.lanveria_feedback_feedback), title(feedback));
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.lanveria_feedback_view).getVisibility());
		// The third radio text carries the third name in INFO's questiontype list.
		assertEquals("建议", ((TextView) feedback.findViewById(R.id.lanveria_feedback_radiotext3)).getText().toString());
	}

	@Test
	public void submittingChecksTheTextThenHandsItToLuaAndShowsLuasAnswer() throws Exception {
		FeedbackActivity screen = open("openFeedback");
		EditText text = (EditText) screen.findViewById(R.id.lanveria_feedback_edit_content);
		View submit = screen.findViewById(R.id.lanveria_feedback_submitbtn);
		// An empty text is not sent: the alert repeats the input hint.
		submit.performClick();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.lanveria_feedback_edit_content_hint), shadowOf(info).getMessage());
		info.dismiss();
		// A 91-character text is also turned back with an alert.
		text.setText(new String(new char[91]).replace('\0', '牌'));
		submit.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		forget("sendFeedback");
		// The first radio text stands for question type value "1", which the sent JSON carries as
		// ftype.
		screen.findViewById(R.id.lanveria_feedback_radiotext1).performClick();
		text.setText("充值没到账");
		submit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject sent = new JSONObject(result("sendFeedback"));
		assertEquals("1", sent.getString("ftype"));
		assertEquals("充值没到账", sent.getString("fwords"));
		// While Lua has not answered, the waiting dialog shows the sending text.
		assertEquals(screen.getString(R.string.lanveria_feedback_sending_info), dialogText(ShadowDialog.getLatestDialog()));

		// Code 0 counts as sent: the dialog says so and the text is kept locally.
		param("sendFeedbackResult", "{\"code\":0}");
		call("sendFeedbackResult");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.lanveria_feedback_sending_ok), dialogText(ShadowDialog.getLatestDialog()));
		assertEquals("充值没到账", FeedbackDAHelper.getFeedback_LocalData().get(0).getContent());

		text.setText("再问一次");
		submit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty answer counts as a failed send.
		param("sendFeedbackResult", "");
		call("sendFeedbackResult");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.lanveria_feedback_sending_failed), dialogText(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void luasListIsShownKeptAndItsTicketsClose() throws Exception {
		// With notifygetFeedback called first, opening the screen calls getFeedback, as the
		// assertion after open checks.
		call("notifygetFeedback");
		forget("getFeedback");
		FeedbackActivity screen = open("openFeedback");
		assertEquals("getFeedback", result("getFeedback"));
		param("sendFeedbackInfo", LIST);
		call("sendFeedbackInfo");
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.lanveria_feedback_listview);
		// Lua's list is both shown and stored locally, keyed by fid.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("9", FeedbackDAHelper.getFeedback_LocalData().get(0).getId());

		View item = list.getAdapter().getView(0, null, list);
		forget("closeTicket");
		item.findViewById(R.id.lanveria_feedback_content_resolved_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Resolving a ticket sends only its fid and the closed state "3".
		assertEquals("{\"fid\":\"9\",\"fstate\":\"3\"}", result("closeTicket"));
		// The waiting dialog stays up until closeTicketResult arrives.
		Dialog waiting = FeedbackActivity.mlistAdapter.submitDialog;
		assertTrue(waiting.isShowing());
		param("closeTicketResult", "{\"code\":0}");
		call("closeTicketResult");
		shadowOf(Looper.getMainLooper()).idle();
		// Code 0 hides the waiting dialog and stores the ticket as closed.
		assertFalse(waiting.isShowing());
		assertEquals("3", FeedbackDAHelper.getFeedback_LocalData().get(0).getState());
	}

	@Test
	public void thePhoneLineDialsAndTheMailLineWrites() {
		FeedbackActivity screen = open("openFeedback");
		screen.findViewById(R.id.lanveria_feedback_infotel).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof FeedBackDialog);
		assertEquals("400-820-8820", dialogText(ask));
		// The number is dialled only after the dialog's OK.
		ask.findViewById(R.id.lanveria_feedback_dialog_okbtn).performClick();
		// The dashes are dropped: "400-820-8820" dials as "tel:4008208820".
		assertEquals("tel:4008208820", shadowOf(screen).getNextStartedActivity().getDataString());
		// Mail needs no confirmation; it opens straight away.
		screen.findViewById(R.id.lanveria_feedback_infoemail).performClick();
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:kefu@example.com", mail.getDataString());
	}

	@Test
	public void backLeavesAndShowsTheBackground() {
		FeedbackActivity screen = open("openHelp");
		// The first dialog shown is the background. It stays hidden while the screen is up and
		// shows again once back finishes the screen.
		Dialog background = ShadowDialog.getShownDialogs().get(0);
		assertFalse(background.isShowing());
		screen.findViewById(R.id.lanveria_feedback_backbtn).performClick();
		assertTrue(screen.isFinishing());
		assertTrue(background.isShowing());
	}
}
