/*
 * Stand-in for the Umeng analytics SDK (not the vendor's code). Nothing is sent: each call is
 * written to the log and kept in memory, so a run shows what would have been reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
	/** what would have been reported, one line a call */
	public static final List<String> reported = Collections.synchronizedList(new ArrayList<String>());

	private static void report(String what) {
		reported.add(what);
		Log.d("MobclickAgent", what);
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onError(Context context) {
		report("onError");
	}

	public static void onResume(Context context) {
		report("onResume");
	}

	public static void onPause(Context context) {
		report("onPause");
	}

	public static void reportError(Context context, String error) {
		report("reportError " + error);
	}

	public static void onEvent(Context context, String eventId) {
		report("onEvent " + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		report("onEventBegin " + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		report("onEventEnd " + eventId);
	}
}
