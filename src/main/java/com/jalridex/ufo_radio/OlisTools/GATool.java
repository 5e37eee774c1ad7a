package com.jalridex.ufo_radio.OlisTools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Analytics wrapper. No analytics library is part of the app, so the events are only logged.
 */
public class GATool {

	private static final String TAG = "GATool";
	private static String trackingId;

	public static void InitGATool(Context context, String id) {
		trackingId = id;
		Log.d(TAG, "init " + trackingId);
	}

	public static void easyStart(Activity activity) {
		Log.d(TAG, "start " + activity.getClass().getSimpleName());
	}

	public static void easyStop(Activity activity) {
		Log.d(TAG, "stop " + activity.getClass().getSimpleName());
	}

	public static void sendView(String screenName) {
		Log.d(TAG, "view " + screenName + " (" + trackingId + ")");
	}
}
