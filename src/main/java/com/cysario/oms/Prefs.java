/*
 * Wraps the private SharedPreferences file "oms_prefs" in static getters and setters for long,
 * boolean, int and String values keyed by name. OmsEvent reads its "pref_viewed_<event id>" flags
 * from here.
 */
package com.cysario.oms;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The messaging library's own preferences.
 */
public class Prefs {
	/**
	 * The file is looked up through the context passed in, so any Context of the app reaches the
	 * same preferences.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("oms_prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Each getter returns def when the key is missing; a key stored with another type makes the
	 * typed getter throw ClassCastException.
	 */
	public static long getPref(Context context, String key, long def) { return prefs(context).getLong(key, def); }
	public static boolean getPref(Context context, String key, boolean def) { return prefs(context).getBoolean(key, def); }
	public static int getPref(Context context, String key, int def) { return prefs(context).getInt(key, def); }
	public static String getPref(Context context, String key, String def) { return prefs(context).getString(key, def); }
	/**
	 * Setters use commit(), which writes to disk before returning, so calling them on the main
	 * thread blocks it for the write.
	 */
	public static void setPref(Context context, String key, long value) { prefs(context).edit().putLong(key, value).commit(); }
	public static void setPref(Context context, String key, boolean value) { prefs(context).edit().putBoolean(key, value).commit(); }
	public static void setPref(Context context, String key, int value) { prefs(context).edit().putInt(key, value).commit(); }
	public static void setPref(Context context, String key, String value) { prefs(context).edit().putString(key, value).commit(); }
	/**
	 * After removal, the getters fall back to their default again.
	 */
	public static void removePref(Context context, String key) { prefs(context).edit().remove(key).commit(); }
}
