/*
 * Schedules a one-shot alarm that, at the given wall-clock time, broadcasts to
 * NotificationReceiver with the id, title and text as extras. The id is also the PendingIntent
 * request code, so scheduling again with the same id replaces the earlier alarm and its extras
 * instead of adding a second alarm.
 */
package com.belvaren.pnc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class NotificationScheduler {
    /**
     * scheduleTime is in epoch milliseconds, because RTC_WAKEUP alarms use the
     * System.currentTimeMillis clock; a time already past fires at once.
     */
    public static void scheduleNotification(Context context, int id, long scheduleTime, String title, String text) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, NotificationReceiver.class);

        alarmIntent.putExtra("KEY_NOTIFY_ID", id);
        alarmIntent.putExtra("KEY_NOTIFY_TITLE", title);
        alarmIntent.putExtra("KEY_NOTIFY_TEXT", text);

        PendingIntent alarmPendingIntent;

        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT;

        // From Android 12 every PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT lets a new call replace the title and text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // Extras are ignored when PendingIntents are matched, so only the id keeps alarms apart:
        // ids 1 and 2 give two alarms, while two calls with id 1 give one alarm carrying the newer
        // text.
        alarmPendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, pendingIntentFlag);
        Log.i("UNITY_CONQUER", "notification  time : " + scheduleTime);
        // 设置为单次提醒
        alarmMgr.set(AlarmManager.RTC_WAKEUP, scheduleTime, alarmPendingIntent);
    }
}
