package com.belvaren.pnc;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdClient {
    /**
     * The device's Android id, read through the given context.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
