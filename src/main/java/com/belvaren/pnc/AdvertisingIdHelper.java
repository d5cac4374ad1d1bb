/*
 * Fetches the device's Google advertising ID on an AsyncTask worker thread, because the lookup
 * blocks, and hands the result to a listener back on the main thread.
 */
package com.belvaren.pnc;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdHelper {
    public interface AdvertisingIdListener {
        void onAdvertisingIdObtained(String advertisingId);
    }

    public static void getAdvertisingId(Context context, AdvertisingIdListener listener) {
        new AsyncTask<Context, Void, String>() {
            protected String doInBackground(Context... params) {
                Context context = params[0];
                String advertisingId = null;
                try {
                    advertisingId = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
                    e.printStackTrace();
                }
                return advertisingId;
            }

            protected void onPostExecute(String advertisingId) {
                // A null listener drops the result.
                if (listener != null) {
                    listener.onAdvertisingIdObtained(advertisingId);
                }
            }
        }.execute(context);
    }
}
