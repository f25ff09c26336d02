package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for Google's GCM client library.
 */
public final class GCMRegistrar {
	public static void checkDevice(Context context) { }
	public static String getRegistrationId(Context context) { return ""; }
	public static void register(Context context, String... senderIds) { }
}
