package com.handmark.mpp.widget;

import android.app.Activity;

/**
 * Makes the content view of each group of a NavigatorAdapter.
 */
public class ContentAdapter {
	public ContentAdapter(Activity activity, NavigatorAdapter navigatorAdapter) { }

	public int getCategoryIndex(String bookmarkId) { return 0; }
	public void updateAvailableItems() { }
	public void notifyOnChanged() { }
}
