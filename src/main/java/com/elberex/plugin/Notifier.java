/*
 * Schedules and cancels one-shot alarms that broadcast to AlarmReceiver. Each alarm is keyed by an
 * integer type used as the PendingIntent request code, so scheduling the same type again replaces
 * the earlier alarm. Every scheduled type is recorded in a static set and as a key in the
 * "Notifier" shared preferences. That lets cancelAllLocalNotifications also cancel types scheduled
 * before the process restarted.
 */
package com.elberex.plugin;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class Notifier {

	private static PendingIntent pendingIntent; 
	private static AlarmManager alarmManager;
	/**
	 * Types are never removed from this set or from the preferences, so a cancel walks every type
	 * ever scheduled.
	 */
	private static Set<Integer> pendingIntentTypes = new HashSet<Integer>();
	
	public static void cancelAllLocalNotifications(Context context) {
		// the types scheduled before the process was last started
		for (String type : context.getSharedPreferences("Notifier", Context.MODE_PRIVATE).getAll().keySet()) {
			pendingIntentTypes.add(Integer.valueOf(type));
		}
		for(int type : pendingIntentTypes) {
			Intent intent = new Intent(context, AlarmReceiver.class);
			// A matching component and request code yield a PendingIntent equal to the scheduled
			// one, which is what the cancel matches on; the missing extras do not affect that
			// match.
			pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// And cancel the alarm.
			if (alarmManager == null) {
				alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			alarmManager.cancel(pendingIntent);
		}
	}
	
	public static void scheduleLocalNotification(Context context, String text, int delaySecond, int type){

		// The intent to be used when the alarm fires. This must be a broadcast intent.
		Intent intent  = new Intent(context, AlarmReceiver.class);
		intent.putExtra("Message", text);
		intent.putExtra("Type", type);
		pendingIntentTypes.add(type);
		// commit writes synchronously, so the type is on disk before the alarm exists.
		context.getSharedPreferences("Notifier", Context.MODE_PRIVATE).edit().putBoolean(String.valueOf(type), true).commit();
		pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		//安排在delaySecond秒后执行广播
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, delaySecond);
        Log.d("Notifier","notify time : " + calendar.getTime().toString());
       
		if(alarmManager==null)
		{
			alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		// RTC does not wake a sleeping device; with delaySecond 3600 the broadcast is due one hour
		// from now, or at the next wake after that.
		alarmManager.set(AlarmManager.RTC, 
				calendar.getTimeInMillis(), pendingIntent);
		
	}

}
