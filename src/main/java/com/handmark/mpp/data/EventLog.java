package com.handmark.mpp.data;

import android.content.Context;

/**
 * Usage events of the session.
 */
public class EventLog {
	public static void startSession(Context context) { }
	public static void endSession(Context context) { }
	public static void trackEvent(String event) { }
	public static void trackEvent(String event, String value) { }
}
