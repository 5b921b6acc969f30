package com.lanveria.entity.feedback.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 进程内广播：反馈数据更新（com.lanveria.feedback.UPDATE）只通知本应用注册的接收者，在主线程
 */
public class LocalBroadcastUtil {
	public static final String ACTION_FEEDBACK_UPDATE = "com.lanveria.feedback.UPDATE";
	/**
	 * Keyed by receiver, so registering again keeps one entry with the newest context. Delivery
	 * follows the first registration order.
	 */
	private static final Map<BroadcastReceiver, Context> receivers = new LinkedHashMap<BroadcastReceiver, Context>();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized void registerFeedbackUpdateReceiver(Context context, BroadcastReceiver receiver) {
		receivers.put(receiver, context);
	}

	public static synchronized void unregisterReceiver(BroadcastReceiver receiver) {
		receivers.remove(receiver);
	}

	public static void sendFeedbackUpdate() {
		// Callable from any thread; delivery always happens on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				Map<BroadcastReceiver, Context> now;
				synchronized (LocalBroadcastUtil.class) {
					// Copied under the lock, so a receiver may unregister during onReceive.
					now = new LinkedHashMap<BroadcastReceiver, Context>(receivers);
				}
				for (Map.Entry<BroadcastReceiver, Context> e : now.entrySet()) {
					e.getKey().onReceive(e.getValue(), new Intent(ACTION_FEEDBACK_UPDATE));
				}
			}
		});
	}
}
