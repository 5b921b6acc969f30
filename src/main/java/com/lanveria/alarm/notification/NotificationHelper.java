package com.lanveria.alarm.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;

import com.lanveria.engineddz.Game;
import com.lanveria.engineddz.tv.R;
import com.lanveria.entity.statistics.Umeng;

/**
 * Posts and cancels the game's status-bar notifications and logs which kind of notification opened
 * the game.
 */
public class NotificationHelper {
	public static void notifyDefaultBankrupt(Context context, String tips,
			String title, String content) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, tips,
				System.currentTimeMillis());
		
		//自动消失
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		RingtoneManager ringtoneManager = new RingtoneManager(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		// Sound is added only in normal ringer mode, vibration in normal or vibrate mode, and
		// silent mode gets neither.
		int curRingMode = am.getRingerMode();
		if(curRingMode == AudioManager.RINGER_MODE_NORMAL){
			notification.sound =
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			// Vibration pattern: wait 0 ms, vibrate 500 ms, pause 100 ms, vibrate 400 ms.
			notification.vibrate = new long[]{0, 500, 100, 400};
		}else if(curRingMode == AudioManager.RINGER_MODE_VIBRATE){
			notification.vibrate = new long[]{0, 500, 100, 400};
		}
		
		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent j_intent = new Intent(context, Game.class);
		j_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// "from" = 2 marks this notification; umengNotification maps it to the alarm event.
		j_intent.putExtra("from", 2);
		// Request code 1 and notification id 1 match cancel(1) below; a payload notification
		// posted with requestCode 1 replaces this one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 1,
				j_intent, 0);
		notification.setLatestEventInfo(context, title, content, contentIntent);
		mNotificationManager.notify(1, notification);
	}
	
	public static void cancelNotifyDefaultBankrupt(Context context) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(1);
	}
	
	public static void notifyDefaultGetuiPayload(Context context, String tips,String title,String content,int requestCode) {
		notifyDefaultGetuiPayload(context, tips, title, content, true, true, requestCode);
	}
	
	public static void notifyDefaultGetuiPayload(Context context, String tips,String title,String content,boolean ring,boolean vibrate,int requestCode) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, tips,
				System.currentTimeMillis());
		
		//默认点击后消失
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		
		RingtoneManager ringtoneManager = new RingtoneManager(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
		int curRingMode = am.getRingerMode();
		if(curRingMode == AudioManager.RINGER_MODE_NORMAL){
			//根据参数判断是否需要声音提醒及震动提醒
			if(ring){
				notification.sound =
						RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			if(vibrate){
				notification.vibrate = new long[]{0, 500, 100, 400};
			}
		}else if(curRingMode == AudioManager.RINGER_MODE_VIBRATE){
			//如果是震动状态则只判断震动
			if(vibrate){
				notification.vibrate = new long[]{0, 500, 100, 400};
			}
		}
		
		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent j_intent = new Intent(context, Game.class);
		j_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// "from" = 1 marks a payload notification for umengNotification.
		j_intent.putExtra("from", 1);
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode,
				j_intent, 0);
		notification.setLatestEventInfo(context, title, content, contentIntent);
		// requestCode is also the notification id, so cancelNotifyDefaultGetuiPayload must be
		// given the same value.
		mNotificationManager.notify(requestCode, notification);
	}
	
	public static void cancelNotifyDefaultGetuiPayload(Context context,int requestCode) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(requestCode);
	}
	
	public static void cancelAllNotify(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}
	
	@SuppressWarnings("deprecation")
	private static void umengOpenGameByPush(){
		// The event is sent now only while the game session is valid; otherwise its name is handed
		// to Umeng.pushDelayTask.
		if(Umeng.isGameSessionValid()){
			Umeng.eventId(Game.mActivity, "OpenGameByPush");
		}else{
			Umeng.pushDelayTask("OpenGameByPush");
		}
	}

	@SuppressWarnings("deprecation")
	private static void umengOpenGameByAlarm(){
		if(Umeng.isGameSessionValid()){
			Umeng.eventId(Game.mActivity, "OpenGameByAlarmNotifi");
		}else{
			Umeng.pushDelayTask("OpenGameByAlarmNotifi");
		}
	}
	
	public static void umengNotification(Activity activity,Intent intent){
		try{
			if (intent != null) {
				// An intent without extras throws here and the catch below ignores it; a missing
				// "from" gives 0, which logs nothing.
				int detailsID = intent.getExtras().getInt("from", 0);
				switch (detailsID) {
				case 1:
					umengOpenGameByPush();
					break;
				case 2:
					umengOpenGameByAlarm();
					break;
				}
			}
		}catch(Exception e){
			
		}
	}
}
