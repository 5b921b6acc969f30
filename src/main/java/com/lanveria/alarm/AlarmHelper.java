package com.lanveria.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 闹钟：到时由 AlarmReceiver 弹出通知
 */
public class AlarmHelper {
	public static final String ACTION_BANKRUPT_ALLOWANCE = "com.lanveria.alarm.BANKRUPT_ALLOWANCE";

	/**
	 * delayMillis 毫秒后提醒领取破产补助，同一时间只保留一个提醒
	 */
	public static void setBankruptAllowanceAlarm(Context context, String tips, String title, String content,
			long delayMillis) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(ACTION_BANKRUPT_ALLOWANCE);
		intent.putExtra("tips", tips);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		// Request code 0 with the same action gives the same PendingIntent; FLAG_UPDATE_CURRENT
		// replaces its extras and set replaces the earlier alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock based: delayMillis 60000 fires one minute from now and wakes the device.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pending);
	}
}
