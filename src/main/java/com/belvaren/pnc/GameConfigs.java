/*
 * Holds the Android log tag that AlarmService and AlarmTimerUtil pass to Log.
 */
package com.belvaren.pnc;

public class GameConfigs {

	public final static String LOG_TAG = "UNITY_CONQUER";
}
