package com.handmark.mpp.util;

import android.app.Activity;
import android.content.Context;

import com.handmark.mpp.data.BaseItem;

import java.util.Date;

public class Utils {
	/** The number in the string, or 0 when it holds none. */
	public static int ParseInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static void ShareApp(Activity activity) { }
	public static void ShareAllItems(Activity activity, String bookmarkId) { }
	public static void showHelp(Activity activity, String bookmarkId) { }
	public static void SendFeedBack(Activity activity) { }
	public static void SendContactSupport(Activity activity) { }
	public static void SendUserGeneratedContent(Activity activity) { }
	public static void SendReport(Activity activity, BaseItem item) { }
	public static void rateApp(Activity activity) { }

	public static String formatTime(Context context, Date date) {
		return android.text.format.DateFormat.getTimeFormat(context).format(date);
	}
}
