package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Google's GCM client library. No Google service is reached: register issues a
 * registration id on this machine and hands it to the app's GCMIntentService, as the service would.
 */
public final class GCMRegistrar {
	private static final String KEY = "regId";

	/** Every device supports the stand-in. */
	public static void checkDevice(Context context) { }

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.REGISTRATION);
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		context.startService(intent);
	}

	/** Stores the id, or clears it for null. */
	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY, regId).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}
}
