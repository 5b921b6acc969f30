/*
 * Forwards analytics and error reports to MobclickAgent for activity lifecycle changes, for events
 * named in JSON strings, and for crash or exception text. Event ids queued with pushDelayTask sit
 * in a shared static list and are sent and cleared by runDelayTasks. That flush runs on pause and
 * two seconds after the window gains focus. isValidSession turns true on focus gain and false on
 * pause.
 */
package com.lanveria.entity.statistics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanveria.engineddz.Game;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Umeng {

	public final static String TAG = "Umeng";
	/**
	 * Created lazily on the first push; null and empty both mean nothing is queued.
	 */
	private static LinkedList<String> delayTasksList = null;
	public static void init(Activity act) {
		MobclickAgent.setDebugMode(false);
		MobclickAgent.setSessionContinueMillis(60000);
		MobclickAgent.onError(act);
	}

	public static void onResume(Context context) {
			MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		// Queued events are flushed before the pause is reported and the session flag is cleared.
		runDelayTasks();
		MobclickAgent.onPause(context);
		setSessionState(false);
	}

	public static void onWindowFocusChanged(boolean hasFocus){
		if(hasFocus){
			setSessionState(true);
			try{
				// Any exception from getting the handler or posting is ignored, leaving queued
				// events for the next pause or focus gain.
				Game.getGameHandler().postDelayed(new Runnable(){
					@Override
					public void run() {
						runDelayTasks();
					}
				}, 2 * 1000);
			}catch(Exception e){
			}
		}
	}
	
	private static boolean isValidSession = false;
	private static void setSessionState(boolean  b){
		isValidSession = b;
	}
	public static boolean isGameSessionValid(){
		return isValidSession;
	}
	
	public static boolean pushDelayTask(String eventId) { 
		// Locks on the TAG string constant, the same lock runDelayTasks takes, so a push never
		// interleaves with a flush.
		synchronized (Umeng.TAG) {
			if (delayTasksList == null) {
				delayTasksList = new LinkedList<String>();
			}
			return delayTasksList.add(eventId);
		}
	}
	
	public static void runDelayTasks() { 
		synchronized (Umeng.TAG) {
			if (delayTasksList != null && !delayTasksList.isEmpty()) {
				Iterator<String> iterator = delayTasksList.iterator();
				while (iterator.hasNext()) {
					String eventId = iterator.next();
					// Sends through eventId, so empty ids are dropped rather than reported.
					Umeng.eventId(Game.mActivity, eventId);
				}
				delayTasksList.clear();
			}
		}
	}
	public static void event(Activity act, String event_name) {
		try {
			// A missing eventId key yields an empty string, which eventId ignores;
			// {"eventId":"login"} reports login.
			String eventId = new JSONObject(event_name).optString("eventId", "");
			eventId(act, eventId);
		} catch (JSONException e) {
			String errmessage = e.getMessage();
			errmessage = "eventReport exception: " + errmessage
					+ " \n **event_name == " + event_name;
			MobclickAgent.reportError(act, errmessage);
		}
	}
	public static void eventId(Activity act, String eventId) {
		if(!TextUtils.isEmpty(eventId)){
			MobclickAgent.onEvent(act, eventId);
		}
	}

	public static void eventBegin(Activity act, String event_name) {
		MobclickAgent.onEventBegin(act, event_name);
	}

	public static void eventEnd(Activity act, String event_name) {
		MobclickAgent.onEventEnd(act, event_name);
	}

	public static void error(Activity act, String errText) {
		try {
			JSONObject json = new JSONObject(errText);
			String errContext = "Lua crash: "
					+ json.optString("errContext", "");
			// Only the errContext field is reported; any exception, not just a JSON one, falls
			// back to reporting the raw text.
			MobclickAgent.reportError(act, errContext);
		} catch (Exception e) {
			String errmessage = e.getMessage();
			errmessage = "errorReport exception: " + errmessage
					+ " \n **errText == " + errText;
			MobclickAgent.reportError(act, errmessage);
		}
	}

	/**
	 * report the special exception
	 * @param addedString the tag to show what does this exception means .
	 * @param ex the thrown exception
	 */
	public static void exception(Activity act, String addedString, Exception ex){
		try{
			String reportStr = addedString + "\n, Exception == "
					+ Umeng.convertExceptionStack2String(ex);
			MobclickAgent.reportError(act, reportStr);
		}catch(Exception e){
		}
	}

	/**
	 * convert the exception stack to string
	 * @param ex The exception will be  convert
	 * @return the stack trace text, or an empty string on failure
	 */
	public static String convertExceptionStack2String(Exception ex) {
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			return sw.toString();
		} catch (Exception e2) {
			e2.printStackTrace();
		} finally {
			if (pw != null) {
				pw.close();
			}
			if (sw != null) {
				try {
					sw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only if writing the stack trace threw.
		return "";
	}
}
