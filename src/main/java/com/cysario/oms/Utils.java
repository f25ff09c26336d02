package com.cysario.oms;

import android.content.Context;
import android.util.Log;

public class Utils {
	public static boolean enableLogging = false;

	/** True when more than delay milliseconds have passed since time. */
	public static boolean olderThan(long time, long delay) {
		return System.currentTimeMillis() - time > delay;
	}

	public static void writeLog(String message) {
		if (enableLogging)
			Log.d("oms", message);
	}

	public static String getOmsBaseUrl(int environment) { return ""; }

	public static void writeStringToInternalFile(Context context, String name, String text) throws java.io.IOException { }
}
