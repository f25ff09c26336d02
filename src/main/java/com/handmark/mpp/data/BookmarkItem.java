package com.handmark.mpp.data;

import java.util.ArrayList;

/**
 * The items of one bookmark and when they were last fetched.
 */
public class BookmarkItem {
	public final String BookmarkId;
	private final ArrayList<BaseItem> mItems = new ArrayList<BaseItem>();
	private long mLastUpdated = 0;

	public BookmarkItem(String bookmarkId) {
		BookmarkId = bookmarkId;
	}

	public ArrayList<BaseItem> getItems() { return mItems; }

	public BaseItem getItem(int index) {
		return index >= 0 && index < mItems.size() ? mItems.get(index) : null;
	}

	public void LoadBookmarkItem(boolean fromCache) {
	}

	public long getLastUpdated() { return mLastUpdated; }
	public void setLastUpdated(long time) { mLastUpdated = time; }
}
