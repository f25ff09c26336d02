package com.handmark.express.horoscopes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.handmark.mpp.data.Configuration;
import com.handmark.push.DeactivatePush;
import com.handmark.push.RegisterForPush;
import com.handmark.push.UpdatePush;

import java.util.ArrayList;

/**
 * Simple encapsulation of the Google Cloud Messaging library.
 * 
 */
public class GCMHelper {
	public static final String TAG = "GCMHelper";
	/**
	 * Fixed id passed to notify for every push, so each new horoscope notification replaces the
	 * one already shown instead of stacking.
	 */
	public static final int PUSH_NOTIFICATION_ID = 8675309;

	/**
	 * Check to see if we are registered with Google Play.
	 * 
	 * @param context		Application context.
	 * @return				true if the device has a GCM registration id. False otherwise.
	 */
	public static boolean isRegisteredWithPlay(Context context) {
		boolean fRet = false;
		try {
			// checkDevice throws when the device cannot use GCM; any exception is reported as not
			// registered.
			GCMRegistrar.checkDevice(context);
		}
		catch (Exception e) {
			return fRet;
		}
		if (!GCMRegistrar.getRegistrationId(context).equals("")) {
			fRet = true;
		}

		return fRet;
	} //isRegisteredWithPlay

	/**
	 * Check to see if we have a stored GUID from the server.
	 * 
	 * @param context		Application context.
	 * @return				true if we have a registered GUID. False otherwise.
	 */
	public static boolean isRegisteredWithUs(Context context) {
		SharedPreferences    prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The GUID the push server returned under "push_uuid" is the only marker of server
		// registration; a missing key means not registered.
		String  uuid = prefs.getString("push_uuid", null);
		return (uuid != null);
	} //isRegisteredWithUs

	public static void register(Context context) {
		// Enable GCM client if necessary
		String branding = Configuration.getProperty("mpp-branding");
		// Only the ".exhoroscopes" branding registers with GCM; the property is lower-cased first,
		// so its case does not matter.
		if (branding != null && branding.toLowerCase().equals(".exhoroscopes")) {
			// GCM needs API level 8 or higher; an existing registration id skips a repeated
			// register call.
			if (Build.VERSION.SDK_INT >= 8 && !isRegisteredWithPlay(context)) {
				Log.v(TAG, "Registering with Play.");
				GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
			}
		}
	} //register

	/**
	 * Register the device with our push server, subscribing to the
	 * horoscope notification topics.
	 * 
	 * @param context		Application context.
	 */
	public static void registerWithUs(Context context) {
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(context);
		// Runs at most once per stored GUID: once "push_uuid" is saved, later calls send nothing.
		if (regId != null && !isRegisteredWithUs(context)) {
			ArrayList<String> subscriptions = new ArrayList<String>();
			// Topic names sent to the push server; update() sends the same list, so the two lists
			// must change together.
			subscriptions.add("daily");
			subscriptions.add("weekly");
			subscriptions.add("ask");
			subscriptions.add("love");
			RegisterForPush request = new RegisterForPush(context, regId, subscriptions, null, null);
			request.doRequest();
		}
	}

	/**
	 * Turn off Push notifications on our push server.
	 * 
	 * @param context		Application context.
	 */
	public static void deactivate(Context context) {
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(context);
		// Sent with whatever id GCMRegistrar holds; no stored "push_uuid" is needed.
		DeactivatePush request = new DeactivatePush(context, regId, null, null);
		request.doRequest();
	}

	/**
	 * Update us with our current settings.
	 * 
	 * @param context		Application context.
	 */
	public static void update(Context context) {
		// Get GCM registration id
		final String regId = GCMRegistrar.getRegistrationId(context);
		// Get the GUID we were sent.
		String uuid= PreferenceManager.getDefaultSharedPreferences(context).getString("push_uuid", null);
		ArrayList<String> subscriptions = new ArrayList<String>();
		subscriptions.add("daily");
		subscriptions.add("weekly");
		subscriptions.add("ask");
		subscriptions.add("love");
		// uuid is null if the server never returned a GUID, and it is passed on as it is.
		UpdatePush request = new UpdatePush(context, uuid, regId, subscriptions, null, null);
		request.doRequest();
	}
} //GCMHelper
