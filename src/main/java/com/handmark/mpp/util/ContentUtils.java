package com.handmark.mpp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.handmark.mpp.data.BaseItem;

/**
 * Item actions that go to the apps of the device.
 */
public class ContentUtils {
	/** Nothing in this app plays audio, so there is nothing to pause. */
	public static void pauseAudio() { }

	/** Opens the item's link in the browser; an item without one (or none) opens nothing. */
	public static void openInBrowser(Activity activity, BaseItem item) {
		if (item != null && item.Link.length() > 0)
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.Link)));
	}
}
