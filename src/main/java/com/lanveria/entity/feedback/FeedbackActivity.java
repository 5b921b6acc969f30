/*
 * A three-tab feedback screen: a feedback form with a message list, plus FAQ and help pages shown
 * as HTML in one WebView. onCreate loads contact details and question types from FeedbackDAHelper,
 * registers a local broadcast receiver, binds the views, then simulates a click on one tab, which
 * runs that tab's setup. Submitting posts a JSON message to the game handler and shows a sending
 * dialog. Results come back as "com.lanveria.feedback.UPDATE" broadcasts; the receiver reads
 * FeedbackDAHelper's static result fields and drives mhandler, which shows dialogs and updates the
 * list. The public statics minstance and mlistAdapter are cleared in onDestroy only while they
 * still refer to this instance.
 */
package com.lanveria.entity.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanveria.app.common.LanveriaProgressDialog;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.feedback.dao.FeedbackInfoEntity;
import com.lanveria.entity.feedback.dao.FeedbackMsgEntity;
import com.lanveria.entity.feedback.util.FeedBackDialog;
import com.lanveria.entity.feedback.util.LocalBroadcastUtil;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.made.APNUtil;
import com.lanveria.util.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only if it is still this object; the receiver uses
	 * it to check isFinishing before dismissing the progress dialog.
	 */
	public static FeedbackActivity minstance;
	/**
	 * Rebuilt by initData each time the feedback tab is selected, so any reference held elsewhere
	 * can point to an older adapter.
	 */
	public static SessionsListAdapter mlistAdapter;

	private LinearLayout mrootLayout;
	private Button btn_back;
	private TextView txt_title;

	private ScrollView feedbackView;
	private TextView title_infotel;
	private TextView txt_infomsg;
	private TextView txt_infotel;
	private TextView txt_infoemail;
	private EditText edit_content;

	private GridView mgridView;
	private AddpicgridAdapter mgridAdapter;
	private List<Bitmap> mgridData;
	private ImageView add_picture;

	private Button btn_submit;
	private ListView mlistView;

	private WebView webview;

	private LinearLayout bottom_feedbacklayout;
	private LinearLayout bottom_faqlayout;
	private LinearLayout bottom_helplayout;
	/**
	 * Ordered feedback, FAQ, help; changeBtnbg walks exactly these three entries.
	 */
	private LinearLayout bottom_layouts[];

	/**
	 * Message list shown in mlistView; a successful submit inserts the new entry at index 0, so
	 * the newest local message is first.
	 */
	private List<FeedbackMsgEntity> data = null;

	private BroadcastReceiver mReceiver;

	/**
	 * Message codes understood by mhandler; the receiver, notifyLua and submit post them instead
	 * of touching dialogs directly.
	 */
	private final int HANDLER_FEEDBACK_SUBMIT_SENDING = 0x01;
	private final int HANDLER_FEEDBACK_SUBMIT_OK = 0x02;
	private final int HANDLER_FEEDBACK_SUBMIT_FAILED = 0x03;
	private final int HANDLER_FEEDBACK_GETLIST_FAILED = 0x04;
	private FeedBackDialog dialog_submit_sending;
	private FeedBackDialog dialog_submit_ok;
	private FeedBackDialog dialog_submit_failed;
	private FeedBackDialog dialog_getlist_failed;
	private LanveriaProgressDialog mProgress;

	private FeedbackInfoEntity mInfoEntity = null;
	private String mInfomsg = "";
	private String mInfotel = "";
	private String mInfoemail = "";
	private List<Map<String, String>> mInfoquestiontype = new ArrayList<Map<String, String>>();
	/**
	 * Parallel to selectQuestion_btns by index: slot i holds the label and the submitted value of
	 * radio button i, filled by initFeedbackInfo.
	 */
	private String[] questionNames = new String[4];
	private String[] questionValues = new String[4];

	/**
	 * Index of the checked question type; index 2 (the third button) is checked at start, and
	 * submit sends questionValues at this index.
	 */
	private int selectQuestion_pos = 2;
	private RadioButton selectQuestion_btns[] = new RadioButton[4];
	private TextView selectQuestion_txts[] = new TextView[4];
	private AlertDialog info_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanveria_feedback_activity);
		minstance = this;

		// Must run before findViews, which writes mInfotel, mInfomsg, mInfoemail and questionNames
		// into the views.
		initFeedbackInfo();
		initReceiver();
		findViews();

		String btnType = getIntent().getStringExtra("btn");
		// The "btn" extra is read without a default; "btn_helpbtn" opens the help tab, and any
		// other value opens the feedback tab.
		if (btnType.equals("btn_helpbtn")) {
			// performClick goes through onClick, so the tab's own setup (event logging, initData,
			// background switch) runs as if the user had tapped it.
			bottom_helplayout.performClick();
		} else {
			bottom_feedbacklayout.performClick();
		}
	}

	@SuppressLint("NewApi")
	private void findViews() {
		mrootLayout = (LinearLayout) findViewById(R.id.lanveria_feedback_rootlayout);
		btn_back = (Button) findViewById(R.id.lanveria_feedback_backbtn);
		txt_title = (TextView) findViewById(R.id.lanveria_feedback_title);

		feedbackView = (ScrollView) findViewById(R.id.lanveria_feedback_view);
		title_infotel = (TextView) findViewById(R.id.title_infotel);

		// Appends the phone number, underlined, to the label's existing layout text by rendering
		// it as HTML.
		title_infotel.setText(Html.fromHtml(title_infotel.getText().toString()
				+ "<u>" + mInfotel + "</u>"));

		txt_infomsg = (TextView) findViewById(R.id.lanveria_feedback_infomsg);
		txt_infomsg.setText(mInfomsg);
		txt_infotel = (TextView) findViewById(R.id.lanveria_feedback_infotel);
		txt_infotel.setText(Html.fromHtml(txt_infotel.getText().toString()
				+ "<u>" + mInfotel + "</u>"));
		txt_infoemail = (TextView) findViewById(R.id.lanveria_feedback_infoemail);
		txt_infoemail.setText(Html.fromHtml(txt_infoemail.getText().toString()
				+ "<u>" + mInfoemail + "</u>"));

		int[] selectQuestion_btnIDs = { R.id.lanveria_feedback_radiobutton1,
				R.id.lanveria_feedback_radiobutton2,
				R.id.lanveria_feedback_radiobutton3,
				R.id.lanveria_feedback_radiobutton4 };
		int[] selectQuestion_txtIDs = { R.id.lanveria_feedback_radiotext1,
				R.id.lanveria_feedback_radiotext2, R.id.lanveria_feedback_radiotext3,
				R.id.lanveria_feedback_radiotext4 };
		for (int i = 0; i < selectQuestion_btns.length; i++) {
			selectQuestion_btns[i] = (RadioButton) findViewById(selectQuestion_btnIDs[i]);
			selectQuestion_txts[i] = (TextView) findViewById(selectQuestion_txtIDs[i]);
			selectQuestion_txts[i].setText(questionNames[i]);
		}
		// Gives the radio group its initial checked state; radioBtnListener keeps exactly one
		// button checked from then on.
		selectQuestion_btns[selectQuestion_pos].setChecked(true);

		edit_content = (EditText) findViewById(R.id.lanveria_feedback_edit_content);
		mgridView = (GridView) findViewById(R.id.add_picture_gridview);
		add_picture = (ImageView) findViewById(R.id.add_picture);
		btn_submit = (Button) findViewById(R.id.lanveria_feedback_submitbtn);
		mlistView = (ListView) findViewById(R.id.lanveria_feedback_listview);

		webview = (WebView) findViewById(R.id.lanveria_feedback_webView);
		webview.getSettings().setDefaultTextEncodingName("utf-8");
		webview.setBackgroundColor(Color.TRANSPARENT);
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		// Calls setOverScrollMode by reflection, so it runs only where the method exists; any
		// lookup or call failure is ignored and the default overscroll stays.
		try {
			Method method = webview.getClass().getMethod(
					"setOverScrollMode", int.class);
			method.invoke(webview, View.OVER_SCROLL_NEVER);
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
		}
		bottom_feedbacklayout = (LinearLayout) findViewById(R.id.lanveria_feedback_bottom_feedbacklayout);
		bottom_faqlayout = (LinearLayout) findViewById(R.id.lanveria_feedback_bottom_faqlayout);
		bottom_helplayout = (LinearLayout) findViewById(R.id.lanveria_feedback_bottom_helplayout);
		bottom_layouts = new LinearLayout[] { bottom_feedbacklayout,
				bottom_faqlayout, bottom_helplayout };
		// The feedback tab button, form and divider start hidden, but onCreate's performClick on
		// the hidden button still runs its listener, and showFeedBack makes the form visible
		// again.
		bottom_feedbacklayout.setVisibility(View.GONE);
		feedbackView.setVisibility(View.GONE);
		ImageView v = (ImageView) findViewById(R.id.feed_divi_line);
		v.setVisibility(View.GONE);

		setListeners();
	}

	private void setListeners() {
		btn_back.setOnClickListener(this);
		txt_infotel.setOnClickListener(this);
		txt_infoemail.setOnClickListener(this);
		edit_content.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		bottom_feedbacklayout.setOnClickListener(this);
		bottom_faqlayout.setOnClickListener(this);
		bottom_helplayout.setOnClickListener(this);
		add_picture.setOnClickListener(this);
		// Both the radio button and its label text get the same listener, so tapping either
		// selects that question type.
		for (int i = 0; i < selectQuestion_btns.length; i++) {
			selectQuestion_btns[i].setOnClickListener(radioBtnListener);
			selectQuestion_txts[i].setOnClickListener(radioBtnListener);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(btn_back)) {
			onBackPressed();
		} else if (v.equals(bottom_feedbacklayout)) {
			// initData reloads the list and replaces the picture list with a new empty one, so
			// switching back to this tab drops pictures already picked.
			initData();
			showFeedBack();
			changeBtnbg(bottom_feedbacklayout);
		} else if (v.equals(bottom_faqlayout)) {
			Umeng.eventId(Game.mActivity, "FeedBack_FaqBtnID");

			showFAQ();
			changeBtnbg(bottom_faqlayout);
		} else if (v.equals(bottom_helplayout)) {
			Umeng.eventId(Game.mActivity, "FeedBack_HelpBtnID");

			showHelp();
			changeBtnbg(bottom_helplayout);
		} else if (v.equals(edit_content)) {
			Umeng.eventId(Game.mActivity, "FeedBack_InputEditID");

			// Switches from the white_bg background set in showFeedBack to the platform edit-text
			// drawable once the field is touched.
			edit_content
					.setBackgroundResource(android.R.drawable.edit_text);
		} else if (v.equals(btn_submit)) {
			Umeng.eventId(Game.mActivity, "FeedBack_SubmitBtnID");

			submit();
			hideInputMethod();

		} else if (v.equals(add_picture)) {
			// Caps attachments at four; request code 1 is not checked in onActivityResult, so any
			// OK result is treated as a picked picture.
			if (mgridData.size() < 4) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 1);
			}

		} else if (v.equals(txt_infotel)) {
			dial();
		} else if (v.equals(title_infotel)) {
			dial();
		} else if (v.equals(txt_infoemail)) {
			email();
		}
	}

	/**
	 * Checks the button matching the tapped view, whether button or label, unchecks the other
	 * three, and records the index for submit.
	 */
	private View.OnClickListener radioBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Umeng.eventId(Game.mActivity, "FeedBack_QuestionType_SelectBtnID");

			for (int i = 0; i < selectQuestion_btns.length; i++) {
				if (v == selectQuestion_btns[i] || v == selectQuestion_txts[i]) {
					selectQuestion_btns[i].setChecked(true);
					selectQuestion_pos = i;
				} else {
					selectQuestion_btns[i].setChecked(false);
				}
			}
		}
	};

	private void initReceiver() {
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Branches on FeedbackDAHelper.actionType; each branch resets the result string it
				// read to "" so a later broadcast does not see a stale result.
				if (intent.getAction().equals("com.lanveria.feedback.UPDATE")) {
					// Defaults to success; an empty send result is the only thing that turns it
					// into a failure.
					int dialogShowType = HANDLER_FEEDBACK_SUBMIT_OK;
					if (FeedbackDAHelper.actionType
							.equals("sendFeedbackResult")) {
						if (FeedbackDAHelper.FeedbackResult_SendJson
								.equals("")) {
							dialogShowType = HANDLER_FEEDBACK_SUBMIT_FAILED;
						}

						// The result reaches mhandler only while the sending dialog is showing; if
						// it was closed first, the success path never runs and the message is not
						// added to the list.
						if (dialog_submit_sending != null
								&& dialog_submit_sending.isShowing()) {

							mhandler.sendEmptyMessage(dialogShowType);
						}
						FeedbackDAHelper.FeedbackResult_SendJson = "";

					} else if (FeedbackDAHelper.actionType
							.equals("getFeedbackResult")) {
						// A non-empty list result is saved locally and then reloaded through
						// updateData; clearing Feedback_IsUpdate stops initData from requesting it
						// again.
						if (!FeedbackDAHelper.FeedbackResult_GetJson
								.equals("")) {
							FeedbackDAHelper
									.storeFeedback_LocalData(FeedbackDAHelper.FeedbackResult_GetJson);
							updateData();
							FeedbackDAHelper.Feedback_IsUpdate = false;

						} else {
							dialogShowType = HANDLER_FEEDBACK_GETLIST_FAILED;
							if (mProgress != null && mProgress.isShowing()) {

								mhandler.sendEmptyMessage(dialogShowType);
							}

						}
						FeedbackDAHelper.FeedbackResult_GetJson = "";

					} else if (FeedbackDAHelper.actionType
							.equals("closeticketResult")) {
						// On a non-empty close result, the adapter's current data is read back and
						// persisted, replacing the activity's copy.
						if (!FeedbackDAHelper.FeedbackResult_CloseTicketJson
								.equals("")) {
							mlistAdapter.notifyDataSetChanged();
							data = mlistAdapter.getData();
							FeedbackDAHelper.updateFeedback_LocalData(data);

						}
						if (mlistAdapter.submitDialog != null)
							mlistAdapter.submitDialog.dismiss();
						FeedbackDAHelper.FeedbackResult_CloseTicketJson = "";

					}
					// Runs after every UPDATE broadcast of any action type, so the loading dialog
					// from notifyLua closes whatever the result.
					if (mProgress != null && !minstance.isFinishing()
							&& mProgress.isShowing()) {
						mProgress.dismiss();

					}
				}

			}
		};
		LocalBroadcastUtil.registerFeedbackUpdateReceiver(this, mReceiver);
	}

	@Override
	protected void onDestroy() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
		if (info_dialog != null) {
			info_dialog.dismiss();
			info_dialog = null;
		}
		if (dialog_submit_sending != null)
			dialog_submit_sending.dismiss();
		if (dialog_submit_ok != null)
			dialog_submit_ok.dismiss();
		if (dialog_submit_failed != null)
			dialog_submit_failed.dismiss();
		if (dialog_getlist_failed != null)
			dialog_getlist_failed.dismiss();

		if (mlistAdapter != null) {
			if (mlistAdapter.submitDialog != null)
				mlistAdapter.submitDialog.dismiss();
		}

		// The WebView is detached from the layout before destroy is called on it.
		mrootLayout.removeView(webview);
		webview.destroy();

		LocalBroadcastUtil.unregisterReceiver(mReceiver);
		// Guards against a newer instance having already replaced the statics; only the instance
		// that owns them clears them.
		if (minstance == this) {
			minstance = null;
			mlistAdapter = null;
		}
		super.onDestroy();
	}

	private void initData() {
		data = FeedbackDAHelper.getFeedback_LocalData();
		mlistAdapter = new SessionsListAdapter(this, data);
		mlistView.setAdapter(mlistAdapter);
		setListViewHeightByChildHeight(mlistView);
		// A server fetch is requested only when the mid is above 10000 and the update flag is
		// still set; otherwise only local data is shown.
		if (FeedbackDAHelper.getFeedbackMid() > 10000
				&& FeedbackDAHelper.Feedback_IsUpdate) {
			notifyLua();
		}
		mgridData = new ArrayList<Bitmap>();
		mgridAdapter = new AddpicgridAdapter(this, mgridData);
		mgridView.setAdapter(mgridAdapter);
	}

	public void notifyLua() {
		if (APNUtil.isNetworkAvailable(getApplicationContext())
				&& APNUtil.isActiveNetworkAvailable(getApplicationContext())) {
			// The request runs on the Lua thread; the progress dialog shown next stays until an
			// UPDATE broadcast or a GETLIST_FAILED message dismisses it.
			Game.mActivity.runOnLuaThread(new Runnable() {
				@Override
				public void run() {
					HandlerManager.getHandlerManager().luaCallEvent("getFeedback", "getFeedback");
				}
			});

			mProgress = LanveriaProgressDialog
					.show(FeedbackActivity.this, getResources().getString(
							R.string.lanveria_feedback_getlist_info));
			WindowManager.LayoutParams lp = mProgress.getWindow()
					.getAttributes();
			// Places the loading dialog 200 pixels lower, with no dimming behind it; touching
			// outside cancels it.
			lp.y = 200;
			lp.dimAmount = 0.0f;
			mProgress.setCanceledOnTouchOutside(true);
			mProgress.getWindow().setAttributes(lp);

		} else {
			mhandler.sendEmptyMessage(HANDLER_FEEDBACK_GETLIST_FAILED);
		}

	}

	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard using the edit field's window token, and only if the input method
		// reports being active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(edit_content.getWindowToken(), 0);
		}
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case HANDLER_FEEDBACK_SUBMIT_SENDING:
					dialog_submit_sending = new FeedBackDialog(FeedbackActivity.this,
							getResources().getString(R.string.lanveria_feedback_sending_info),
							false);
					dialog_submit_sending.show();

					break;

				case HANDLER_FEEDBACK_SUBMIT_OK:
					if (dialog_submit_sending != null)
						dialog_submit_sending.dismiss();
					// Builds the local list entry from the edit field's text at the time the
					// result arrives, trimmed but without the newline escaping used by submit,
					// stamped with getTime and status "0".
					dialog_submit_ok = new FeedBackDialog(FeedbackActivity.this, getResources()
							.getString(R.string.lanveria_feedback_sending_ok), true);
					dialog_submit_ok.show();
					String content = edit_content.getText().toString().trim();
					String datetime = getTime();
					FeedbackMsgEntity fm = new FeedbackMsgEntity(content, datetime, "", "", "",
							"", "0");
					// The new entry goes to the top of the list and is saved locally, then the
					// text field and picked pictures are cleared.
					data.add(0, fm);
					mlistAdapter.setData(data);
					mlistAdapter.notifyDataSetChanged();
					mlistView.setSelection(0);
					setListViewHeightByChildHeight(mlistView);
					edit_content.setText("");
					edit_content.setBackgroundResource(R.drawable.white_bg);
					FeedbackDAHelper.updateFeedback_LocalData(data);
					mgridData.clear();
					mgridAdapter.setData(mgridData);
					mgridAdapter.notifyDataSetChanged();
					break;

				case HANDLER_FEEDBACK_SUBMIT_FAILED:
					Umeng.eventId(Game.mActivity, "FeedBack_Submit_FailedID");
					if (dialog_submit_sending != null)
						dialog_submit_sending.dismiss();
					dialog_submit_failed = new FeedBackDialog(FeedbackActivity.this, getResources()
							.getString(R.string.lanveria_feedback_sending_failed), true);
					dialog_submit_failed.show();
					break;
				case HANDLER_FEEDBACK_GETLIST_FAILED:
					if (mProgress != null && mProgress.isShowing())
						mProgress.dismiss();

					// Used both for a failed list fetch and when notifyLua finds no usable
					// network.
					dialog_getlist_failed = new FeedBackDialog(FeedbackActivity.this, getResources()
							.getString(R.string.lanveria_feedback_getlist_failed), true);
					dialog_getlist_failed.show();
					break;
			}
		}
	};

	private void updateData() {
		// Reloads from local storage rather than parsing the broadcast, so it relies on
		// storeFeedback_LocalData having just run.
		data = FeedbackDAHelper.getFeedback_LocalData();
		mlistAdapter.setData(data);
		mlistAdapter.notifyDataSetChanged();
		setListViewHeightByChildHeight(mlistView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			ContentResolver cr = getContentResolver();
			try {
				InputStream in = cr.openInputStream(uri);
				// decodeStream returns null when the content is not a decodable image, so such
				// picks are skipped.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// 不是图片时不加入
				if (bitmap != null) {
					mgridData.add(bitmap);
					mgridAdapter.setData(mgridData);
					mgridAdapter.notifyDataSetChanged();
				}
			} catch (IOException e) {
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void changeBtnbg(LinearLayout bottom_layout) {
		// Highlights the selected tab with black_bg and clears the other two to transparent.
		for (int i = 0; i < 3; i++) {
			if (bottom_layouts[i] == bottom_layout) {
				bottom_layouts[i].setBackgroundResource(R.drawable.black_bg);
			} else {
				bottom_layouts[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	private void showFeedBack() {
		txt_title.setText(getResources().getString(R.string.lanveria_feedback_feedback));
		feedbackView.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		edit_content.setBackgroundResource(R.drawable.white_bg);
		// Triggers onClick's edit_content branch, which logs the input event and immediately
		// replaces the white_bg just set with the edit-text drawable.
		edit_content.performClick();

	}

	private void showFAQ() {
		txt_title.setText(getResources().getString(R.string.lanveria_feedback_faq));
		feedbackView.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
		// HTML comes from FeedbackDAHelper as a string; a null base URL means no origin for
		// relative links.
		webview.loadDataWithBaseURL(null, FeedbackDAHelper.getFaqHtml(), "text/html", "utf-8", null);

	}

	private void showHelp() {
		txt_title.setText(getResources().getString(R.string.lanveria_feedback_help));
		feedbackView.setVisibility(View.GONE);
		webview.setVisibility(View.VISIBLE);
		webview.loadDataWithBaseURL(null, FeedbackDAHelper.getHelpHtml(), "text/html", "utf-8", null);

	}

	private void submit() {
		// Newlines are escaped to the two characters backslash and n before the length check, so
		// each counts twice: "ab\ncd" becomes 6 characters against the 90 limit.
		String content = edit_content.getText().toString().trim().replace("\n", "\\n");
		getTime();
		// An empty message and one over 90 characters show the same hint text.
		if (TextUtils.isEmpty(content)) {
			showInfoDialog(getResources().getString(R.string.lanveria_feedback_edit_content_hint));
		} else if (content.length() > 90) {
			showInfoDialog(getResources().getString(R.string.lanveria_feedback_edit_content_hint));
		} else if (!APNUtil.isNetworkAvailable(getApplicationContext())) {
			showInfoDialog(getResources().getString(R.string.lanveria_feedback_no_network_alert));
		} else if (!APNUtil.isActiveNetworkAvailable(getApplicationContext())) {
			showInfoDialog(getResources().getString(R.string.lanveria_feedback_network_useless_alert));
		} else {
			// The question type is sent as its value string, taken from the slot of the checked
			// radio button.
			String ftype = questionValues[selectQuestion_pos];
			Map<String, String> map = new HashMap<String, String>();
			map.put("ftype", ftype);
			map.put("fwords", content);

			// hand the feedback JSON to the game handler for sending
			Message msg = new Message();
			msg.what = HandlerManager.HANDLER_SEND_FEEDBACK;
			// The map with keys ftype and fwords is serialized by JsonUtil and handed to the game
			// handler under HANDLER_SEND_FEEDBACK.
			msg.obj = new JsonUtil(map).toString();
			Game.getGameHandler().sendMessage(msg);
			// The sending dialog has to be showing for the receiver to forward the send result to
			// mhandler.
			mhandler.sendEmptyMessage(HANDLER_FEEDBACK_SUBMIT_SENDING);
		}
	}

	private void dial() {
		String dialMsg = getResources().getString(R.string.lanveria_feedback_dial_info);
		// Shows the dial prompt with the configured phone number; the dialog cannot be cancelled
		// by back or outside touch.
		FeedBackDialog dialDialog = new FeedBackDialog(this, dialMsg, mInfotel, true);
		dialDialog.setCancelable(false);
		dialDialog.show();
	}

	private void email() {
		try {
			// Opens a mail app on a mailto: URI; if no app can take it, the exception leads to a
			// warning dialog.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + mInfoemail));
			startActivity(intent);
		} catch (Exception e) {
			showInfoDialog(getResources().getString(R.string.lanveria_feedback_email_warning));
		}

	}

	private void showInfoDialog(String msg) {
		// A single dialog is built once and reused; later calls only replace its message before
		// showing it.
		if (info_dialog == null) {
			info_dialog = new AlertDialog.Builder(this)
					.setTitle(
							Game.mActivity.getResources().getString(
									R.string.lanveria_feedback_dialog_infotitle))
					.setMessage(msg)
					.setPositiveButton(
							Game.mActivity.getResources().getString(R.string.btn_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setCancelable(false).create();
		} else {
			info_dialog.setMessage(msg);
		}
		info_dialog.show();
	}

	private String getTime() {
		// Formats the current local time with 24-hour clock, year first, down to seconds.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sDateFormat.format(new Date());
	}

	private void initFeedbackInfo() {
		// If no info entity is stored, the contact strings stay "" and the question arrays keep
		// null entries.
		mInfoEntity = FeedbackDAHelper.getFeedbackInfo();
		if (mInfoEntity != null) {
			mInfomsg = mInfoEntity.getInfomsg();
			mInfotel = mInfoEntity.getInfotel();
			mInfoemail = mInfoEntity.getInfoemail();
			mInfoquestiontype = mInfoEntity.getInfoquestiontype();
			for (int i = 0; i < mInfoquestiontype.size(); i++) {
				Map<String, String> map = mInfoquestiontype.get(i);
				questionNames[i] = map.get("name");
				questionValues[i] = map.get("value");
			}
		}
	}

	/**
	 * Sizes the list to the full height of all its rows so it can sit inside the ScrollView
	 * without its own scrolling.
	 */
	private void setListViewHeightByChildHeight(ListView listView) {
		// 获取ListView对应的Adapter
		SessionsListAdapter myAdapter = (SessionsListAdapter) listView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < myAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			View view = myAdapter.getView(i, null, listView);
			// measure(0, 0) uses unspecified constraints, so each row reports its natural height.
			view.measure(0, 0); // 计算子项View 的宽高
			totalHeight += view.getMeasuredHeight(); // 统计所有子项的总高度
		}
		// Adds one divider between each pair of rows: three rows of 50 pixels with 2-pixel
		// dividers give 150 + 2 * 2 = 154.
		totalHeight += listView.getDividerHeight() * Math.max(listView.getCount() - 1, 0);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		((Game) Game.mActivity).showBackgroundDialog();
		super.onBackPressed();
	}
}
