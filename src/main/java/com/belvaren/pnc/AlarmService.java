/*
 * Started service that the alarms wake: it reads a notification id, title and text from the start
 * intent and posts that notification through NotificationUtil.
 */
package com.belvaren.pnc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AlarmService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try{
			int notifyId = intent.getIntExtra("KEY_NOTIFY_ID", 0);
			// Ids below 1, including the default 0 for a missing extra, post nothing; returning
			// here still runs the finally block.
			if(notifyId < 1)
				return START_NOT_STICKY;
			Log.i(GameConfigs.LOG_TAG, "onStartCommand :"+ notifyId);
			
			NotificationUtil.notifyByAlarmByReceiver(AlarmService.this, notifyId, intent.getStringExtra("KEY_NOTIFY_TITLE"), intent.getStringExtra("KEY_NOTIFY_TEXT"));
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Each start posts at most one notification, so the service stops once it is handled.
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
