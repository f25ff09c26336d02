package com.handmark.mpp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.handmark.mpp.data.BaseItem;
import com.handmark.mpp.data.Configuration;
import com.handmark.mpp.data.ItemsDataCache;
import com.handmark.mpp.dev.R;

import java.util.Date;

/**
 * Hands sharing, mail, help and the store page to the apps of the device; mail addresses and
 * subjects come from the settings file.
 */
public class Utils {
	/** The number in the string, or 0 when it holds none. */
	public static int ParseInteger(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String storeLink(Activity activity) {
		return "market://details?id=" + activity.getPackageName();
	}

	private static void share(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(intent);
	}

	/** A mail to the settings' "<kind>_email" with the subject "<kind>_subject". */
	private static void mail(Activity activity, String kind, String subject, String text) {
		String address = Configuration.getProperty(kind + "_email");
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, Configuration.getProperty(kind + "_subject") + (subject.length() > 0 ? " " + subject : ""));
		intent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + activity.getString(R.string.app_name) + " "
				+ Configuration.getVersionName() + ", " + Configuration.getOEMInfo());
		activity.startActivity(intent);
	}

	public static void ShareApp(Activity activity) {
		String name = activity.getString(R.string.app_name);
		share(activity, name, activity.getString(R.string.share_app_fmt, name, storeLink(activity)));
	}

	private static String text(BaseItem item) {
		return item.Title + "\n" + item.getAbstractText() + "\n" + item.Link;
	}

	/** Shares the item's title, abstract and link. */
	public static void ShareItem(Activity activity, BaseItem item) {
		share(activity, item.Title, text(item));
	}

	/** Shares the title, abstract and link of each item of the bookmark. */
	public static void ShareAllItems(Activity activity, String bookmarkId) {
		StringBuilder text = new StringBuilder();
		for (BaseItem item : ItemsDataCache.getInstance().getBookmarkItemById(bookmarkId).getItems())
			text.append(text(item)).append("\n\n");
		share(activity, activity.getString(R.string.app_name), text.toString().trim());
	}

	public static void showHelp(Activity activity, String bookmarkId) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Configuration.help_url())));
	}

	public static void SendFeedBack(Activity activity) {
		mail(activity, "feedback", "", "");
	}

	public static void SendContactSupport(Activity activity) {
		mail(activity, "support", "", "");
	}

	public static void SendUserGeneratedContent(Activity activity) {
		mail(activity, "user_generated_content", "", "");
	}

	/** A mail about an item with an error: its title in the subject, its id and link in the text. */
	public static void SendReport(Activity activity, BaseItem item) {
		mail(activity, "report", item.Title, item.Id + "\n" + item.Link);
	}

	/** The app's page in the store. */
	public static void rateApp(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
	}

	public static String formatTime(Context context, Date date) {
		return android.text.format.DateFormat.getTimeFormat(context).format(date);
	}
}
