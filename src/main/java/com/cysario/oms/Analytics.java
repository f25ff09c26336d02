package com.cysario.oms;

import android.content.Context;

public class Analytics {
	public static void onStart(Context context) { }
	public static void onStop(Context context) { }
	public static void logEvent(Context context, String event, String id, String messageId) { }
}
