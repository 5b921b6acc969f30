package com.lanveria.engineddz;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.SparseArray;
import android.view.WindowManager;

import com.lanveria.alarm.notification.NotificationHelper;
import com.lanveria.app.common.LanveriaProgressDialog;

import com.lanveria.app.EmbedWebView;
import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.file.ZipUtil;
import com.lanveria.app.image.SaveHeadImage;
import com.lanveria.app.image.SaveImage;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.bluetooth.BluetoothHelper;
import com.lanveria.engineddz.activity.ActivityWebViewUtil;
import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.feedback.FeedbackActivity;
import com.lanveria.entity.feedback.dao.FeedbackDAHelper;
import com.lanveria.entity.feedback.util.LocalBroadcastUtil;
import com.lanveria.entity.secrecy.SecrecyActivity;
import com.lanveria.entity.statistics.Umeng;
import com.lanveria.extension.Telephone;
import com.lanveria.extension.WebPage;
import com.lanveria.made.AppActivity;
import com.lanveria.push.getui.GeTuiHelper;
import com.lanveria.util.JsonUtil;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主界面：引擎的 Activity，处理 Lua 通过 getGameHandler() 发来的界面消息
 */
public class Game extends AppActivity {
	private static final String TAG = "Game";
	public static int versionCode;
	public static String versionName;

	private static Handler gameHandler;
	/** 系统定时器：id 对应待执行的回调 */
	private static final SparseArray<Runnable> timers = new SparseArray<Runnable>();

	/** 启动画面，也是从其它界面返回游戏时的背景画面 */
	private Dialog backgroundDialog;
	private LanveriaProgressDialog loadingDialog;
	private LanveriaProgressDialog downloadDialog;
	private SaveImage saveImage;
	private SaveHeadImage saveHead;

	/**
	 * Null until the first onCreate, and replaced on every onCreate.
	 */
	public static Handler getGameHandler() {
		return gameHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static, so each new activity instance replaces it for all senders.
		gameHandler = new GameHandler();
		versionName = SystemInfo.getVersionName(this);
		versionCode = SystemInfo.getVersionCode(this);
		new SystemInfo().setVersion();
		HandlerManager.getHandlerManager().setContext(this);
		new EmptyAsyncTask().execute();
		Umeng.init(this);
		GeTuiHelper.init(this);
		NotificationHelper.umengNotification(this, getIntent());
		showBackgroundDialog();
	}

	/** 相册、相机和裁剪的结果交给等待它的 SaveImage / SaveHeadImage */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are dropped, and the waiting picker gets no callback.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case SaveImage.PHOTO_PICKED_WITH_DATA:
			saveImage.onSaveBitmap(data);
			break;
		case SaveHeadImage.HEAD_PICKED_WITH_DATA:
			saveHead.onSaveBitmap(data);
			break;
		// A camera shot goes to cropping, not straight to saving.
		case SaveHeadImage.CAMERA_PICKED_WITH_DATA:
			saveHead.doCropPhoto(data);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		NotificationHelper.umengNotification(this, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onResume(this);
	}

	@Override
	protected void onPause() {
		Umeng.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared web view before the activity is torn down.
		EmbedWebView.releaseInstance();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Umeng.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 显示启动画面（背景画面），直到 Lua 调用 CloseStartScreen
	 */
	public void showBackgroundDialog() {
		// Built once and reused; calling again while it shows does nothing.
		if (backgroundDialog == null) {
			backgroundDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
			backgroundDialog.setContentView(R.layout.start_screen);
			// Back cannot close it; only message 1 in GameHandler dismisses it.
			backgroundDialog.setCancelable(false);
		}
		if (!backgroundDialog.isShowing()) {
			backgroundDialog.show();
		}
	}

	/**
	 * ms 毫秒后回调 lua SystemTimer {"Id":id}，同一 id 的定时器只保留最后一个
	 */
	public static void SetTimeout(final int id, int ms) {
		// Cancels any pending timer with this id, so only the newest one fires.
		ClearTimeout(id);
		Runnable timer = new Runnable() {
			@Override
			public void run() {
				synchronized (timers) {
					// Removed before lua is called, so ClearTimeout on an id that already fired
					// does nothing.
					timers.remove(id);
				}
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						// For id 7, lua gets {"Id":7}.
						map.put("Id", id);
						HandlerManager.getHandlerManager().luaCallEvent("SystemTimer", new JsonUtil(map).toString());
					}
				});
			}
		};
		synchronized (timers) {
			timers.put(id, timer);
		}
		// Runs on the main looper after ms, then moves to the lua thread. A zero or negative ms
		// fires on the next loop pass.
		gameHandler.postDelayed(timer, ms);
	}

	public static void ClearTimeout(int id) {
		// Uses the same lock as SetTimeout, so the map and the posted callbacks stay in step.
		synchronized (timers) {
			Runnable timer = timers.get(id);
			if (timer != null) {
				gameHandler.removeCallbacks(timer);
				timers.remove(id);
			}
		}
	}

	private static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** 调整窗口亮度：{"brightness":0~1}，小于 0 时跟随系统 */
	private void changeBrightness(String data) {
		try {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// A missing key or bad JSON throws here and leaves the brightness unchanged.
			lp.screenBrightness = (float) new JSONObject(data).getDouble("brightness");
			getWindow().setAttributes(lp);
		} catch (JSONException e) {
			Log.e(TAG, "changeBrightness " + data, e);
		}
	}

	/** 打开系统短信 */
	private void openSmsList() {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		try {
			// A missing messaging app is only logged; lua is not told.
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no messaging app", e);
		}
	}

	/** 在工作线程解压 {"path":压缩包路径} 到它所在的目录，回调 lua unZipFileForLua {"path","result":1 成功 0 失败} */
	private void unzip(final String data, final String luaEventName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				// A missing path or bad JSON becomes "", which reports result 0 without unzipping.
				String path = emptyIfNull(pathOf(data));
				map.put("path", path);
				map.put("result", !path.isEmpty() && new ZipUtil().Unzip(path) ? 1 : 0);
				// Unzipping runs on this worker thread; only the reply goes to the lua thread.
				toLua(luaEventName, new JsonUtil(map).toString());
			}
		}).start();
	}

	/** 下载新版本 {"url":安装包地址} 到更新目录，完成后安装 */
	private void updateApk(String data) {
		final String url;
		try {
			url = new JSONObject(data).getString("url");
		} catch (JSONException e) {
			Log.e(TAG, "updateAPK " + data, e);
			return;
		}
		// The file name is fixed, so each download overwrites the previous update.apk.
		final String path = SystemInfo.getInternalUpdatePath(this) + "update.apk";
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (ActivityWebViewUtil.requestResourceAndSaveInLocal(url, path, 10000, 60000)) {
					// Installing starts an activity, so it is posted back to the main thread.
					gameHandler.post(new Runnable() {
						@Override
						public void run() {
							installApk(path);
						}
					});
				} else {
					// A failed download is only logged; lua gets no reply.
					Log.e(TAG, "updateAPK download failed " + url);
				}
			}
		}).start();
	}

	/** 打开系统安装程序安装 path 的安装包 */
	private void installApk(String path) {
		// pathOf gives null for bad JSON. Both that and a missing file are only logged.
		if (path == null || !new File(path).isFile()) {
			Log.e(TAG, "no apk at " + path);
			return;
		}
		// Mode 644 lets other apps, such as the package installer, read the file.
		SystemInfo.chmod("644", path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Null when data is not JSON or has no "path" key.
	 */
	private static String pathOf(String data) {
		try {
			return new JSONObject(data).getString("path");
		} catch (JSONException e) {
			return null;
		}
	}

	public static void vibrate(long[] pattern, int repeat) {
		// A repeat of -1 plays the pattern once; otherwise repeat is the index in pattern to loop
		// from. The pattern alternates off and on durations in ms, starting with off.
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}

	/** 帮助和反馈界面：btn 为 btn_helpbtn 时打开帮助页，否则打开反馈页 */
	private void openFeedback(String data, String btn) {
		FeedbackDAHelper.setFeedbackData(data);
		startActivity(new Intent(this, FeedbackActivity.class).putExtra("btn", btn));
	}

	private static String emptyIfNull(String s) {
		return s == null ? "" : s;
	}

	private void toLua(final String callId, final String json) {
		runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandlerManager.getHandlerManager().luaCallEvent(callId, json);
			}
		});
	}

	/** 等待框的提示：{"tips":提示}，没有时显示“加载中” */
	private String tipsOf(String data) {
		// Catches every exception, so null data and a missing key both fall back to the loading
		// text.
		try {
			return new JSONObject(data).getString("tips");
		} catch (Exception e) {
			return getString(R.string.loading);
		}
	}

	/**
	 * Bound to the main looper, so every case runs on the UI thread whichever thread sent the
	 * message.
	 */
	private class GameHandler extends Handler {
		GameHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1:
				dismiss(backgroundDialog);
				break;
			case HandlerManager.HANDLER_SHOW_LOADING_DIALOG:
				// The old dialog is closed first, so a repeated show leaves only one on screen.
				dismiss(loadingDialog);
				loadingDialog = LanveriaProgressDialog.show(Game.this, tipsOf(bundle.getString("data")));
				break;
			case HandlerManager.HANDLER_CLOSE_LOADING_DIALOG:
				dismiss(loadingDialog);
				break;
			case HandlerManager.HANDLER_SHOW_LOAD_FILE_DIALOG:
				dismiss(downloadDialog);
				// Unlike the loading dialog, the tip comes as a plain "tips" string, not JSON.
				downloadDialog = LanveriaProgressDialog.show(Game.this, bundle.getString("tips"));
				break;
			case HandlerManager.HANDLER_CLOSE_LOAD_FILE_DIALOG:
				dismiss(downloadDialog);
				break;
			case HandlerManager.HANDLER_SAVE_IMAGE:
				// A new picker is made for each request; onActivityResult hands the result to the
				// latest one.
				saveImage = new SaveImage(Game.this, HandlerManager.kUploadImage);
				saveImage.doPickPhotoFromGallery(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_SAVE_HEAD:
				saveHead = new SaveHeadImage(Game.this, HandlerManager.kUploadHeadImage);
				saveHead.doPickPhotoAction(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_OPEN_SECRECY:
			case HandlerManager.HANDLER_OPEN_SERVICE:
			case HandlerManager.HANDLER_SHOW_TERMS_OF_SERVICE:
				// Three messages open the same screen, and the JSON is passed through as is.
				startActivity(new Intent(Game.this, SecrecyActivity.class).putExtra("json", bundle.getString("data")));
				break;
			case HandlerManager.HANDLER_NEW_WEBVIEW:
				EmbedWebView.getInstance().newWebView(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_SET_WEBVIEWURL:
				EmbedWebView.getInstance().setWebViewUrl(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_GOBACK_WEBVIEW:
				EmbedWebView.getInstance().goBackWebView();
				break;
			case HandlerManager.HANDLER_DEL_WEBVIEW:
				EmbedWebView.getInstance().delView(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_CALL_ACT_JS_RENDER_METHOD:
				EmbedWebView.getInstance().callActJSRenderMethodByLua(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_OPEN_HELP:
				openFeedback(bundle.getString("data"), "btn_helpbtn");
				break;
			case HandlerManager.HANDLER_OPEN_FEEDBACK:
				openFeedback(bundle.getString("data"), "btn_feedbackbtn");
				break;
			case HandlerManager.HANDLER_UPDATE_FEEDBACK:
				FeedbackDAHelper.Feedback_IsUpdate = true;
				break;
			case HandlerManager.HANDLER_UPDATE_FEEDBACK_INFO:
				FeedbackDAHelper.actionType = "getFeedbackResult";
				// Null data is stored as "", which the feedback screen reads as a failed reply.
				FeedbackDAHelper.FeedbackResult_GetJson = emptyIfNull(bundle.getString("data"));
				LocalBroadcastUtil.sendFeedbackUpdate();
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK_RESULT:
				FeedbackDAHelper.actionType = "sendFeedbackResult";
				FeedbackDAHelper.FeedbackResult_SendJson = emptyIfNull(bundle.getString("data"));
				LocalBroadcastUtil.sendFeedbackUpdate();
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKETRESULT:
				FeedbackDAHelper.actionType = "closeticketResult";
				FeedbackDAHelper.FeedbackResult_CloseTicketJson = emptyIfNull(bundle.getString("data"));
				LocalBroadcastUtil.sendFeedbackUpdate();
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK:
				// These two carry their JSON in msg.obj, not in the bundle. SessionsListAdapter
				// sends the close-ticket one.
				toLua(HandlerManager.kSendFeedback, (String) msg.obj);
				break;
			case HandlerManager.HANDLER_SEND_FEEDBACK_CLOSETICKET:
				toLua("closeTicket", (String) msg.obj);
				break;
			case HandlerManager.HANDLER_CHANGE_BRIGHTNESS:
				changeBrightness(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_OPEN_SMS_LIST:
				openSmsList();
				break;
			case HandlerManager.HANDLER_AUTO_DIAL:
				Telephone.autoDial(Game.this, bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_OPEN_WEBPAGE:
				WebPage.load(Game.this, bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_UNZIP_FILE_FOR_LUA:
				unzip(bundle.getString("data"), bundle.getString("callLuaEvent"));
				break;
			case HandlerManager.HANDLER_UMENG_ANALYTICS:
				Umeng.event(Game.this, bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_UMENG_ERROR:
				Umeng.error(Game.this, bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_UPDATE_APK:
				updateApk(bundle.getString("data"));
				break;
			case HandlerManager.HANDLER_INSTALL_APK:
				// Here data is JSON with a "path" key; the next case takes a raw path from
				// "newApkPath".
				installApk(pathOf(bundle.getString("data")));
				break;
			case HandlerManager.HANDLER_INSTALL_NWE_APK:
				installApk(bundle.getString("newApkPath"));
				break;
			case HandlerManager.HANDLER_SHARE_APK_BY_BLUETOOTH:
				BluetoothHelper.shareApk(Game.this);
				break;
			case HandlerManager.SMS_REGISTER:
			case HandlerManager.HANDLER_DOWNLOAD_IMAGE:
			case HandlerManager.HANDLER_DOWNLOAD_HEAD:
			case HandlerManager.HANDLER_PRELOAD_SOUND:
			case HandlerManager.HANDLER_DOWNLOAD_FILE:
			case HandlerManager.HANDLER_GAME_INIT:
			case HandlerManager.HANDLER_IXNONEX_PAY:
			case HandlerManager.HANDLER_IXNONEX_DEPOSIT:
			case HandlerManager.HANDLER_IXNONEX_GETBALANCE:
				// Forwarded unchanged, together with the callLuaEvent name to reply to.
				HandlerManager.getHandlerManager().handler(msg.what, bundle.getString("data"),
						bundle.getString("callLuaEvent"));
				break;
			}
		}
	}
}
