package com.cysario.oms;

import android.content.Context;
import android.util.Log;

/**
 * Records the messaging events in the Android log, tag "oms_analytics".
 */
public class Analytics {
	public static void onStart(Context context) {
		Log.i("oms_analytics", "session start");
	}

	public static void onStop(Context context) {
		Log.i("oms_analytics", "session end");
	}

	public static void logEvent(Context context, String event, String id, String messageId) {
		Log.i("oms_analytics", event + " id=" + id + " message=" + messageId);
	}
}
