package com.handmark.mpp.debug;

import android.util.Log;

import com.handmark.mpp.data.Configuration;

/**
 * Logging switched by the "diagnostics_level" property: a level is enabled when it is at or below
 * the configured one.
 */
public class Diagnostics {
	private static Diagnostics mInstance = null;

	public static synchronized Diagnostics getInstance() {
		if (mInstance == null)
			mInstance = new Diagnostics();
		return mInstance;
	}

	public boolean isEnabled(int level) {
		return level <= Configuration.getPropertyInt("diagnostics_level");
	}

	public static void d(String tag, String message) { Log.d(tag, message); }
	public static void i(String tag, String message) { Log.i(tag, message); }
	public static void w(String tag, String message) { Log.w(tag, message); }
	public static void v(String tag, String message) { Log.v(tag, message); }
	public static void e(String tag, String message) { Log.e(tag, message); }
	public static void e(String tag, Throwable t) { Log.e(tag, String.valueOf(t), t); }
}
