/*
 * Schedules and cancels exact wake-up alarms whose PendingIntent starts AlarmService, using the
 * strongest scheduling call each Android version offers. An alarm is identified by its request
 * code id together with its action. Extras are not part of that match, so cancelAlarmTimer needs
 * only the action and id. On Android 12 and later, scheduling and both cancel methods return
 * without doing anything when exact alarms are not permitted.
 */
package com.belvaren.pnc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;

public class AlarmTimerUtil {
	//set alarm timer
	public static void setAlarmTimer(Context context, int id, long triggerTime, String action,
									 Map<String, Serializable> map)
	{
		Intent intent = new Intent(context, AlarmService.class);
		intent.setAction(action);

		// The map's entries become extras of the intent that AlarmService later receives; a null
		// map adds none.
		if (map != null) {
			for (String key : map.keySet()) {
				intent.putExtra(key, map.get(key));
			}
		}

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent;
		// 在Android 12及以上版本检查SCHEDULE_EXACT_ALARM权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!am.canScheduleExactAlarms()) {
				// 不请求权限，直接返回
				return;
			}
			// Android 12+ requires an explicit mutability flag; FLAG_UPDATE_CURRENT lets a repeat
			// call with the same id and action replace the pending extras.
			pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_IMMUTABLE
					| PendingIntent.FLAG_UPDATE_CURRENT);



		} else {
			pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// triggerTime is wall-clock epoch milliseconds in every branch; this call also fires
			// while the device is idle in Doze.
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AlarmManager.AlarmClockInfo alarmClockInfo =
					new AlarmManager.AlarmClockInfo(triggerTime, pendingIntent);
			am.setAlarmClock(alarmClockInfo, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// From 4.4 a plain set may be delayed, so setExact is used here.
			am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		} else {
			am.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		}
		
		Log.i(GameConfigs.LOG_TAG, "setAlarmTimer :" + id);
	}
	
	public static void cancelAlarmTimer(Context context, String action, int id)
	{
		Log.i(GameConfigs.LOG_TAG, "cancelAlarmTimer :" + id);
		Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(action);  
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent;
		// 在Android 12及以上版本检查SCHEDULE_EXACT_ALARM权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!am.canScheduleExactAlarms()) {
				// 不请求权限，直接返回
				return;
			}
			pendingIntent = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_IMMUTABLE
					| PendingIntent.FLAG_UPDATE_CURRENT);


		} else {
			pendingIntent = PendingIntent.getService(context, id, intent, 0);
		}
		am.cancel(pendingIntent);
	}

	public static void cancelAlarmTimerBroadcast(Context context, String action, int id)
	{
		Log.i(GameConfigs.LOG_TAG, "cancelAlarmTimer :" + id);
		Intent intent = new Intent();
		intent.setAction(action);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent;
		// 在Android 12及以上版本检查SCHEDULE_EXACT_ALARM权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (!am.canScheduleExactAlarms()) {
				// 不请求权限，直接返回
				return;
			}
			pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE
					| PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// With no component, this matches only PendingIntents made by getBroadcast for the
			// same action and id.
			pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
		}
		am.cancel(pendingIntent);
	}
}
