package com.lanveria.engineddz;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.SparseArray;

import com.lanveria.app.core.HandlerManager;
import com.lanveria.app.sys.SystemInfo;
import com.lanveria.engineddz.tv.R;
import com.lanveria.made.AppActivity;
import com.lanveria.util.JsonUtil;

import java.util.TreeMap;

/**
 * 游戏主界面：引擎的 Activity，处理 Lua 通过 getGameHandler() 发来的界面消息
 */
public class Game extends AppActivity {
	public static int versionCode;
	public static String versionName;

	private static Handler gameHandler;
	/** 系统定时器：id 对应待执行的回调 */
	private static final SparseArray<Runnable> timers = new SparseArray<Runnable>();

	/** 启动画面，也是从其它界面返回游戏时的背景画面 */
	private Dialog backgroundDialog;

	public static Handler getGameHandler() {
		return gameHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameHandler = new GameHandler();
		versionName = SystemInfo.getVersionName(this);
		versionCode = SystemInfo.getVersionCode(this);
		new SystemInfo().setVersion();
		HandlerManager.getHandlerManager().setContext(this);
		new EmptyAsyncTask().execute();
		showBackgroundDialog();
	}

	/**
	 * 显示启动画面（背景画面），直到 Lua 调用 CloseStartScreen
	 */
	public void showBackgroundDialog() {
		if (backgroundDialog == null) {
			backgroundDialog = new Dialog(this, android.R.style.Theme_NoTitleBar_Fullscreen);
			backgroundDialog.setContentView(R.layout.start_screen);
			backgroundDialog.setCancelable(false);
		}
		if (!backgroundDialog.isShowing()) {
			backgroundDialog.show();
		}
	}

	private void closeBackgroundDialog() {
		if (backgroundDialog != null && backgroundDialog.isShowing()) {
			backgroundDialog.dismiss();
		}
	}

	/**
	 * ms 毫秒后回调 lua SystemTimer {"Id":id}，同一 id 的定时器只保留最后一个
	 */
	public static void SetTimeout(final int id, int ms) {
		ClearTimeout(id);
		Runnable timer = new Runnable() {
			@Override
			public void run() {
				synchronized (timers) {
					timers.remove(id);
				}
				mActivity.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("Id", id);
						HandlerManager.getHandlerManager().luaCallEvent("SystemTimer", new JsonUtil(map).toString());
					}
				});
			}
		};
		synchronized (timers) {
			timers.put(id, timer);
		}
		gameHandler.postDelayed(timer, ms);
	}

	public static void ClearTimeout(int id) {
		synchronized (timers) {
			Runnable timer = timers.get(id);
			if (timer != null) {
				gameHandler.removeCallbacks(timer);
				timers.remove(id);
			}
		}
	}

	public static void vibrate(long[] pattern, int repeat) {
		Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(pattern, repeat);
	}

	private class GameHandler extends Handler {
		GameHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 1:
				closeBackgroundDialog();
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
				HandlerManager.getHandlerManager().handler(msg.what, bundle.getString("data"),
						bundle.getString("callLuaEvent"));
				break;
			}
		}
	}
}
