package com.cysario.oms;

import android.content.Context;
import android.util.Log;

import com.handmark.mpp.data.Configuration;

import java.io.FileOutputStream;

/**
 * Helpers of the messaging library: delay checks, logging, the message server's address per
 * environment (from the app's settings) and the internal file the events are kept in.
 */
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

	/** Environment 0 is DEV, 1 is QA and any other the live server. */
	public static String getOmsBaseUrl(int environment) {
		return Configuration.getProperty(environment == 0 ? "oms_dev_url" : environment == 1 ? "oms_qa_url" : "oms_live_url");
	}

	public static void writeStringToInternalFile(Context context, String name, String text) throws java.io.IOException {
		FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
