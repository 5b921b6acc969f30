package com.lanveria.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanveria.alarm.notification.NotificationHelper;

/**
 * 破产补助提醒到时，显示打开游戏的通知
 */
public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; missing extras are passed on as null.
		if (AlarmHelper.ACTION_BANKRUPT_ALLOWANCE.equals(intent.getAction())) {
			NotificationHelper.notifyDefaultBankrupt(context, intent.getStringExtra("tips"),
					intent.getStringExtra("title"), intent.getStringExtra("content"));
		}
	}
}
