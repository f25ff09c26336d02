/*
 * Writes session starts, session ends and usage events as info lines under one log tag. A session
 * line names the class of the given context, which must not be null, and a valued event reads
 * "event: value".
 */
package com.handmark.mpp.data;

import android.content.Context;

import com.handmark.mpp.debug.Diagnostics;

/**
 * Usage events and sessions, written to the log (tag EventLog).
 */
public class EventLog {
	private static final String TAG = "EventLog";

	public static void startSession(Context context) {
		Diagnostics.i(TAG, "session start " + context.getClass().getSimpleName());
	}

	public static void endSession(Context context) {
		Diagnostics.i(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static void trackEvent(String event) {
		Diagnostics.i(TAG, event);
	}

	public static void trackEvent(String event, String value) {
		Diagnostics.i(TAG, event + ": " + value);
	}
}
