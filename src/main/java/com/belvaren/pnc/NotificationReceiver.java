/*
 * Handles alarm broadcasts by reading the id, title and text extras, with the id defaulting to 0
 * when missing, and passing them to NotificationUtil to show the notification.
 */
package com.belvaren.pnc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        int id = intent.getIntExtra("KEY_NOTIFY_ID", 0);
        Log.i("UNITY_CONQUER", "onStartCommand :" + id);
        String title = intent.getStringExtra("KEY_NOTIFY_TITLE");
        String text = intent.getStringExtra("KEY_NOTIFY_TEXT");
        NotificationUtil.notifyByAlarmByReceiver(context,id, title, text);
    }
}
