package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google's GCM client library: the app's service gets the registration and message
 * intents (from GCMRegistrar, or handed to it directly) and passes each to the matching callback.
 */
public abstract class GCMBaseIntentService extends IntentService {
	/** Extras: registration_id (registered), unregistered (the id given up) or error. */
	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	/** A message; its extras are the message's data. */
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String senderId) {
		super("GCMIntentService-" + senderId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String regId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		if (RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (regId != null) {
			GCMRegistrar.setRegistrationId(this, regId);
			onRegistered(this, regId);
		} else if (unregistered != null) {
			GCMRegistrar.setRegistrationId(this, null);
			onUnregistered(this, unregistered);
		} else {
			onError(this, intent.getStringExtra("error"));
		}
	}

	protected abstract void onError(Context context, String errorId);
	protected abstract void onMessage(Context context, Intent intent);
	protected abstract void onRegistered(Context context, String registrationId);
	protected abstract void onUnregistered(Context context, String registrationId);
}
