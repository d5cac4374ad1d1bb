/*
 * Posts a notification at once, and tapping it opens LaunchActivity. notifyByAlarmByReceiver is
 * the entry point: it rejects a null context, title or text, takes the current time and hands off
 * to notifyMsg. notifyMsg picks a builder by the running Android version and posts under the given
 * id. Posting again with an id that is already shown replaces that notification.
 */
package com.belvaren.pnc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class NotificationUtil {
    public static void notifyByAlarmByReceiver(Context context, int id, String title, String text) {
        // Any null argument drops the notification without a log line, while empty strings are
        // still posted.
        if (context == null || title == null || text == null)
            return;
        Log.i("UNITY_CONQUER", "notifyByAlarmByReceiver :");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long time = System.currentTimeMillis();
        notifyMsg(context, title, text, id, time, manager);
    }

    private static void notifyMsg(Context context, String title, String text, int nid,
                                  long time, NotificationManager mNotifyMgr) {
        // The entry point always passes a manager, so this lookup only matters when notifyMsg is
        // handed null.
        if (mNotifyMgr == null) {
            mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Notification notification = null;
        PendingIntent contentIntent = null;
        int pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT; 

        // On Android 12 and later only FLAG_IMMUTABLE is set, replacing FLAG_UPDATE_CURRENT
        // instead of joining it; backIntent carries no extras, so there is nothing to update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntentFlag = (PendingIntent.FLAG_IMMUTABLE);
        }

        // The entry point passes the current clock, so this return is reached only on a zero or
        // negative time.
        if (time <= 0)
            return;

        Log.i("UNITY_CONQUER", "notifyMsg :" + nid + " " + title);
        Intent backIntent = new Intent(context, LaunchActivity.class);
        
        // Request code 1 is fixed, so every notification shares one launch PendingIntent whatever
        // its nid.
        contentIntent = PendingIntent.getActivity(context, 1, backIntent, pendingIntentFlag);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 a channel id is required, and the notification is only shown if a
            // channel with id ROI exists.
            Notification.Builder builder = new Notification.Builder(context, "ROI");
            builder.setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            Log.i("UNITY_CONQUER", "SDK_INT :" + Build.VERSION.SDK_INT);
            // Android 13 and later get notification_icon; 8.0 through 12 get
            // notification_icon_new.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                builder.setSmallIcon(R.drawable.notification_icon);
            else
                builder.setSmallIcon(R.drawable.notification_icon_new);
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 6.0 through 7.1 use the NotificationCompat constructor without a channel,
            // which those versions do not need.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.notification_icon_new)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(true)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.notification_icon_new)
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }

        // No branch matches below Android 4.1, so notification stays null there and nothing is
        // posted.
        if (notification != null)
            mNotifyMgr.notify(nid, notification);
    }
}
