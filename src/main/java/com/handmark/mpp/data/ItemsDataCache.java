package com.handmark.mpp.data;

import com.handmark.mpp.DataChangedListener;

/**
 * The items of each bookmark; tells its observers when they change.
 */
public class ItemsDataCache {
	private static ItemsDataCache mInstance = null;

	public static synchronized ItemsDataCache getInstance() {
		if (mInstance == null)
			mInstance = new ItemsDataCache();
		return mInstance;
	}

	public BookmarkItem getBookmarkItemById(String id) { return null; }
	public void registerDataSetObserver(DataChangedListener listener) { }
	public void unregisterDataSetObserver(DataChangedListener listener) { }
	public void addT0(String bookmarkId) { }
	public BaseItem getUpgradeItem() { return null; }
	public static void SaveToCache() { }
	public void setTopBookmark(String id, boolean notify) { }
	public void setTopTab(String id, boolean notify) { }
}
