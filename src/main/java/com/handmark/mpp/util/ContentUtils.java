package com.handmark.mpp.util;

import android.app.Activity;

import com.handmark.mpp.data.BaseItem;

public class ContentUtils {
	public static void pauseAudio() { }
	public static void openInBrowser(Activity activity, BaseItem item) { }
}
